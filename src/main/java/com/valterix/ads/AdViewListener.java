package com.valterix.ads;

/**
 * Listener for the Ad events.
 */
public interface AdViewListener {
    /**
     * Call to notify listener that ad will start fetching.
     */
    public void onStartFetchAd();

    /**
     * Called to notify listeners the ad has finished
     * fetching. This does NOT mean it has finished
     * downloading, just that the check to see if there is an
     * update has completed.
     */
    public void onFinishFetchAd();

    /**
     * Called to notify listeners an error has occured.
     */
    public void onError();

    /**
     * Called to notify listeners the ad has been clicked on.
     */
    public void onClickAd();

    /**
     * Called to notify listeners the ad fetch has failed. In the
     * case, the parent should hide the AdView and shift
     * everything upwards.
     */
    public void onAdFetchFailure();

}
