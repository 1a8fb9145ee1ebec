/*
 * Turns a vehicle action into two 19-byte checks and writes them one at a time to the TOKEN_1 and
 * TOKEN_2 characteristics. Each check is built from the oldest token row in the content provider,
 * the action code and the booking id. Writes go through a FIFO queue whose head is the write in
 * flight. processQueue sends the head but leaves it queued, so the head is removed only by a later
 * processQueue(service, true), which also sends the next entry. New checks start sending at once
 * only when the queue was empty.
 */
package com.solraria.car.control.data.ble;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.service.GenericBluetoothService;
import com.solraria.car.control.tools.HexStringConverter;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

import unnamed.AppLogger;

public class BluetoothComHelper {
    private static final String TAG = "BluetoothComHelper";
    private Queue<BluetoothQueueObject> mBluetoothActionQueue = new LinkedList();
    /**
     * Only bytes 0 to 3 are read. Bytes 0 to 1 end check 1 and bytes 2 to 3 end check 2. An array
     * shorter than 4 bytes makes System.arraycopy throw when a check is built.
     */
    private byte[] idBooking;
    private Context mContext;

    public BluetoothComHelper(Context context, byte[] idBooking) {
        this.mContext = context;
        this.idBooking = idBooking;
    }

    /**
     * Queued writes are dropped. A retry already posted by processQueue then reads the new, empty
     * queue and only logs.
     */
    public void resetBluetoothComHelper() {
        this.mBluetoothActionQueue = new LinkedList();
    }

    class CheckObject {
        public byte[] token1;
        public byte[] token2;

        public CheckObject(byte[] token1, byte[] token2) {
            this.token1 = token1;
            this.token2 = token2;
        }
    }

    /**
     * True while any write is queued, including a head that has been sent and is awaiting
     * completion.
     */
    public boolean isPendingOperation() {
        return this.mBluetoothActionQueue.peek() != null;
    }

    public void doVehicleAction(BluetoothActionEnum action, GenericBluetoothService bluetoothService) {
        // A pending write is left in flight; the new writes follow it when it completes.
        boolean pending = isPendingOperation();
        // With no token row, nothing is queued or sent, and only a warning is logged.
        CheckObject check = requestAndBuildCheckFromDB(action);
        if (check == null) {
            AppLogger.log(Log.WARN, TAG, "doVehicleAction() No more tokens");
            return;
        }
        AppLogger.log(Log.WARN, TAG, "doVehicleAction() Send check token part 1");
        // TOKEN_1 is always queued before TOKEN_2. The id is the current time in milliseconds, so
        // both entries can carry the same id.
        this.mBluetoothActionQueue.add(new BluetoothQueueObject(Calendar.getInstance().getTimeInMillis(), BluetoothSekorProfile.CharacName.TOKEN_1, check.token1));
        this.mBluetoothActionQueue.add(new BluetoothQueueObject(Calendar.getInstance().getTimeInMillis(), BluetoothSekorProfile.CharacName.TOKEN_2, check.token2));
        if (!pending) {
            processQueue(bluetoothService, false);
        }
    }

    /**
     * Acts only when something is already queued. The new PASE_AUTHENT check then goes behind it
     * and is sent later, not now.
     */
    public void notifyRandomReceived(byte[] tokenPart, GenericBluetoothService bluetoothService) {
        if (this.mBluetoothActionQueue.peek() == null) {
            AppLogger.log(Log.WARN, TAG, "notifyRandomReceived() Random received but no action in queue");
        } else {
            AppLogger.log(Log.INFO, TAG, "notifyRandomReceived() Random received, request T2");
            notifyRandomNotRequested(tokenPart, BluetoothActionEnum.PASE_AUTHENT, bluetoothService);
        }
    }

    /**
     * Sends the head without removing it. A failed write schedules the same head again 400 ms
     * later on the main looper, and this repeats for as long as the write keeps failing.
     */
    public void processQueue(final GenericBluetoothService bluetoothService, boolean removeFirstItem) {
        if (removeFirstItem) {
            this.mBluetoothActionQueue.poll();
        }
        BluetoothQueueObject queueObject = this.mBluetoothActionQueue.peek();
        // An empty queue or a head with null data sends nothing and schedules no retry.
        if (queueObject == null || queueObject.getData() == null) {
            AppLogger.log(Log.WARN, TAG, "processQueue() no action in Queue");
        } else if (!bluetoothService.writeDataOnCharacteristic(queueObject.getCharacName(), queueObject.getData())) {
            AppLogger.log(Log.ERROR, TAG, "processQueue() Failed to send next command");
            // Retry the same command shortly on the main thread
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothComHelper.this.processQueue(bluetoothService, false);
                }
            }, 400L);
        } else {
            AppLogger.log(Log.INFO, TAG, "processQueue() Queue is not empty, sending next command");
        }
    }

    public void notifyRandomNotRequested(byte[] tokenPart, BluetoothActionEnum action, GenericBluetoothService bluetoothService) {
        CheckObject check = requestAndBuildCheckFromDB(action);
        if (check == null) {
            AppLogger.log(Log.WARN, TAG, "notifyRandomNotRequested() No more tokens");
            return;
        }
        // Pending is read after the database lookup, unlike in doVehicleAction. The queue state
        // therefore counts only once a token is known to exist.
        boolean pending = isPendingOperation();
        this.mBluetoothActionQueue.add(new BluetoothQueueObject(Calendar.getInstance().getTimeInMillis(), BluetoothSekorProfile.CharacName.TOKEN_1, check.token1));
        this.mBluetoothActionQueue.add(new BluetoothQueueObject(Calendar.getInstance().getTimeInMillis(), BluetoothSekorProfile.CharacName.TOKEN_2, check.token2));
        if (!pending) {
            processQueue(bluetoothService, false);
        }
    }

    // Each check is 19 bytes: action byte, 16-byte token part, 2 bytes of the booking id
    private CheckObject requestAndBuildCheckFromDB(BluetoothActionEnum action) {
        CheckObject token = null;
        AppLogger.log(Log.VERBOSE, TAG, "requestAndBuildCheckFromDB() Request check tokens");
        // Rows are sorted by _id ascending and only the first is read, so the token with the
        // lowest _id is used.
        Cursor cursor = this.mContext.getContentResolver().query(CarControlContract.TOKEN_URI, null, null, null, "_id ASC");
        if (cursor != null && cursor.moveToFirst()) {
            TokenObject tokenO = new TokenObject();
            tokenO.populateObjectWithCursor(cursor);
            // Each decoded token part must hold at least 16 bytes, or the arraycopy below throws.
            byte[] tokenPart1 = HexStringConverter.hexStringToByteArray(tokenO.getTokenPart1());
            byte[] tokenPart2 = HexStringConverter.hexStringToByteArray(tokenO.getTokenPart2());
            // Layout for UNLOCK: check1 is [2, tokenPart1[0..15], idBooking[0], idBooking[1]] and
            // check2 is [2, tokenPart2[0..15], idBooking[2], idBooking[3]]. Both are 19 bytes, the
            // length the profile gives TOKEN_1 and TOKEN_2.
            byte[] check1 = new byte[19];
            byte[] actionInByte = {action.getValue()};
            System.arraycopy(actionInByte, 0, check1, 0, 1);
            System.arraycopy(tokenPart1, 0, check1, 1, 16);
            System.arraycopy(this.idBooking, 0, check1, 17, 2);
            byte[] check2 = new byte[19];
            System.arraycopy(actionInByte, 0, check2, 0, 1);
            System.arraycopy(tokenPart2, 0, check2, 1, 16);
            System.arraycopy(this.idBooking, 2, check2, 17, 2);
            if (cursor != null) {
                cursor.close();
            }
            token = new CheckObject(check1, check2);
        } else if (cursor != null) {
            cursor.close();
        }
        return token;
    }
}
