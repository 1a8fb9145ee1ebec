/*
 * Relays results sent to an Android ResultReceiver to a listener attached later with setReceiver.
 * The framework calls onReceiveResult on the thread of the Handler given to the constructor, and
 * the result code and bundle are passed on unchanged.
 */
package com.solraria.car.control.webcommunication.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultReceiverWS extends ResultReceiver{

    public interface ReceiverWS {
        void onReceiveWSResult(int pResultCode, Bundle pResultData);
    }

    private ReceiverWS mReceiver;

    public ResultReceiverWS(Handler pHandler) {
        super(pHandler);
    }

    public void setReceiver(ReceiverWS pReceiver) {
        mReceiver = pReceiver;
    }

    @Override
    protected void onReceiveResult(int pResultCode, Bundle pResultData) {
        // A result that arrives while no listener is set is dropped rather than queued.
        if(mReceiver != null){
            mReceiver.onReceiveWSResult(pResultCode, pResultData);
        }
    }
}
