package com.valvilio.pitari.presentation

/**
 *This file defines the contents of OnCompleteListener.
 */

interface OnCompleteListener {
    /**
     * Calls respective listener (success/failure) based on success of the operation.
     * @param isSuccess defines failure or success of the operation.
     * @param error Throwable type containing exception.
     **/
    fun onComplete(isSuccess : Boolean, error : Throwable? = null)
}
