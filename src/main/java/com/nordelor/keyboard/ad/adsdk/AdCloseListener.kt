package com.nordelor.keyboard.ad.adsdk

/**
 * Callback fired when the user taps the close view of an ad.
 */
interface AdCloseListener {
    /**
     * a ad close view had been clicked
     */
    fun onClickClose()
}
