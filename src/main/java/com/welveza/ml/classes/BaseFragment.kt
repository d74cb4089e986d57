package com.welveza.ml.classes

import android.os.Handler
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    // The delayed steps between a shuffler's plays: fragmentSuicide and the end of the view cancel
    // them, so that none runs on a released player or a view that is gone.
    protected val handler = Handler()

    /**
     * Empty by default; subclasses override it with their own behaviour.
     */
    open fun fragmentSuicide(){

    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

}
