package com.welveza.ml.classes

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Empty by default; subclasses override it with their own behaviour.
     */
    open fun fragmentSuicide(){

    }

}
