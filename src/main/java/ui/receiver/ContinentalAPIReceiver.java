/*
 * Turns result broadcasts from the car-control service into RideEventListener events. Each
 * broadcast carries a "resultData" bundle holding a command name, a return code and a customer
 * message. The command and code together select at most one event, which is passed on with that
 * message. Connection, booking and end-of-booking commands map directly, while any other command
 * with an OK code is examined for an engine event carried as a serialized object. When no listener
 * is assigned, or the pair maps to no event, the broadcast is only logged.
 */
package ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.objects.EventByte;

import unnamed.RideEventListener;

public class ContinentalAPIReceiver extends BroadcastReceiver {
    private static final String TAG = ContinentalAPIReceiver.class.getSimpleName();

    /**
     * Set by whoever owns the receiver; while null, every event is dropped after logging.
     */
    public RideEventListener listener;

    /**
     * A receiver that the platform instantiates itself needs a public no-argument constructor.
     */
    public ContinentalAPIReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.v(TAG, "onReceive() Response from ContinentalAPI");

        // A broadcast without the result bundle is logged and otherwise ignored.
        Bundle lBundle = intent.getBundleExtra("resultData");
        if (lBundle != null) {
            SekorManager.Command lCommand;
            SekorManager.ReturnCode lRC;
            try {
                // valueOf throws on a null or unknown name, e.g. a method string that matches no
                // Command constant; both cases end in the catch below with a warning and no event.
                lCommand = SekorManager.Command.valueOf(lBundle.getString("resultMethod"));
                lRC = SekorManager.ReturnCode.valueOf(lBundle.getString("resultCode"));
            } catch (RuntimeException e) {
                Log.w(TAG, "onReceive() Unexpected result data", e);
                return;
            }
            // May be null; it is forwarded unchanged with whichever event is sent.
            String lCustomerMessage = lBundle.getString("customerMessage");
            Log.i(TAG, "onReceived() Method:" + lCommand + ", return code: " + lRC);

            switch (lCommand) {
                case BLE_CONNECTION:
                    switch (lRC) {
                        // Only a successful connection is reported; every other code sends
                        // nothing.
                        case OK:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BLE_CONNECTED, lCustomerMessage);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case BLE_DISCONNECTION:
                    switch (lRC) {
                        // Likewise, only a successful disconnection is reported.
                        case OK:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BLE_DISCONNECTED, lCustomerMessage);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case DO_GET_NEXT_BOOKING:
                    switch (lRC) {
                        case OK:
                        // Having no next booking counts as a valid answer, so both codes give
                        // NEXT_BOOKING; any other code gives NEXT_BOOKING_FAILED.
                        case NO_NEXT_BOOKING:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.NEXT_BOOKING, lCustomerMessage);
                            }
                            break;
                        default:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.NEXT_BOOKING_FAILED, lCustomerMessage);
                            }
                            break;
                    }
                    break;
                case DO_START_BOOKING:
                // Writing the profile is reported exactly like starting a booking.
                case DO_WRITE_PROFILE:
                    switch (lRC) {
                        case OK:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BOOKING_STARTED, lCustomerMessage);
                            }
                            break;
                        // An already started booking gets its own event instead of the generic
                        // failure.
                        case USER_HAS_ALREADY_A_STARTED_BOOKING:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BOOKING_ALREADY_STARTED, lCustomerMessage);
                            }
                            break;
                        default:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BOOKING_START_FAILED, lCustomerMessage);
                            }
                            break;
                    }
                    break;
                case DO_END_BOOKING:
                    switch (lRC) {
                        case OK:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BOOKING_ENDED, lCustomerMessage);
                            }
                            break;
                        // Ending a booking distinguishes refusal, lost connection and server
                        // outage from the generic failure.
                        case END_BOOKING_NOT_ALLOWED:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.END_BOOKING_NOT_ALLOWED, lCustomerMessage);
                            }
                            break;
                        case NO_CONNECTION:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.NO_CONNECTION, lCustomerMessage);
                            }
                            break;
                        // Both server-down codes merge into the single SERVER_DOWN event.
                        case SEKOR_SERVER_DOWN:
                        case CLIENT_SERVER_DOWN:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.SERVER_DOWN, lCustomerMessage);
                            }
                            break;
                        // Any remaining end-booking code becomes BOOKING_END_FAILED.
                        default:
                            if (listener != null) {
                                listener.onRideEvent(RideEventListener.Event.BOOKING_END_FAILED, lCustomerMessage);
                            }
                            break;
                    }
                    break;
                default:
                    // Commands not listed above carry their outcome in an event object; with a
                    // non-OK code nothing is sent.
                    switch (lRC) {
                        case OK:
                            EventByte lEventByte = readEventByte(lBundle);
                            if (lEventByte != null) {
                                Log.i(TAG, "onReceived() EventByte received: " + lEventByte.toString());

                                EventByte.OperationExtended lOperationExtended = lEventByte.getOperationExtended();
                                // An engine start is reported for the OK and OUT_OF_RANGE
                                // statuses; other statuses are dropped.
                                if (lOperationExtended == EventByte.OperationExtended.ENGINE_STARTED) {
                                    EventByte.StatusExtended lStatusExtended = lEventByte.getStatusExtended();
                                    if (lStatusExtended == EventByte.StatusExtended.OK) {
                                        if (listener != null) {
                                            listener.onRideEvent(RideEventListener.Event.ENGINE_STARTED, lCustomerMessage);
                                        }
                                    } else if (EventByte.StatusExtended.OUT_OF_RANGE == lStatusExtended) {
                                        if (listener != null) {
                                            listener.onRideEvent(RideEventListener.Event.ENGINE_OUT_OF_RANGE, lCustomerMessage);
                                        }
                                    }
                                } else if (EventByte.OperationExtended.ENGINE_STOPED == lOperationExtended) {
                                    // An engine stop is reported only with the OK status.
                                    if (lEventByte.getStatusExtended() == EventByte.StatusExtended.OK) {
                                        if (listener != null) {
                                            listener.onRideEvent(RideEventListener.Event.ENGINE_STOPPED, lCustomerMessage);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }

        }
    }

    /**
     * Returns null when the extra is absent, of another type or unreadable, so the caller treats
     * all three as no event.
     */
    private static EventByte readEventByte(Bundle bundle) {
        try {
            Object value = bundle.getSerializable("eventByte");
            return value instanceof EventByte ? (EventByte) value : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "onReceive() Unexpected event data", e);
            return null;
        }
    }
}
