/*
 * Forwards each result delivered to this Android ResultReceiver to the single ReceiverSIM set
 * through setReceiver. Delivery happens on the handler passed to the constructor. A result is
 * dropped when no listener is set, or after the listener is set to null.
 */
package com.solraria.car.control.simcommunication;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultReceiverSIM extends ResultReceiver {

    public interface ReceiverSIM {
        void onReceiveSIMResult(int pResultCode, Bundle pResultData);
    }

    private ReceiverSIM mReceiver;

    public ResultReceiverSIM(Handler pHandler) {
        super(pHandler);
    }

    public void setReceiver(ReceiverSIM pReceiver) {
        mReceiver = pReceiver;
    }

    @Override
    protected void onReceiveResult(int pResultCode, Bundle pResultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveSIMResult(pResultCode, pResultData);
        }
    }
}
