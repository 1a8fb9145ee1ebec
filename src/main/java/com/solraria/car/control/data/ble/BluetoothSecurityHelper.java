/*
 * Creates a SIM result receiver and forwards its results to a SecurityResponse. RETURNCODE_OK_SIM
 * goes to onSuccess and any other code goes to onFailed, each with the result bundle.
 */
package com.solraria.car.control.data.ble;

import android.os.Bundle;
import android.os.Handler;

import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.simcommunication.ResultReceiverSIM;

class BluetoothSecurityHelper {
    private SecurityResponse mSecurityResponse;

    public BluetoothSecurityHelper(SecurityResponse securityResponse) {
        this.mSecurityResponse = securityResponse;
        // new Handler() binds to the constructing thread's Looper. The constructor therefore needs
        // a thread that has a Looper, and results are delivered on that thread.
        ResultReceiverSIM mReceiver = new ResultReceiverSIM(new Handler());
        mReceiver.setReceiver(new ResultReceiverSIM.ReceiverSIM() {
            @Override
            public void onReceiveSIMResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case SekorSIMConsts.RETURNCODE_OK_SIM:
                        BluetoothSecurityHelper.this.mSecurityResponse.onSuccess(resultData);
                        return;
                    default:
                        BluetoothSecurityHelper.this.mSecurityResponse.onFailed(resultData);
                        return;
                }
            }
        });
    }

    public interface SecurityResponse {
        void onFailed(Bundle bundle);

        void onSuccess(Bundle bundle);
    }
}
