/*
 * Keeps the selected LottoResult in LiveData so that observers receive each new selection.
 */
package com.welveza.ml.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FourDViewModel : ViewModel() {

    val fourDResult = MutableLiveData<LottoResult>()

    /**
     * Assigning value uses setValue, which must run on the main thread.
     */
    fun select(item: LottoResult) {
        fourDResult.value = item
    }
}
