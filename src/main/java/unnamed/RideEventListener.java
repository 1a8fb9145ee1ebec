package unnamed;

/**
 * Receives the ride events of the car-control SDK. The SDK side reports an {@link Event}; the
 * screen handles a {@link RideEventCode}, given as its 1-based ordinal.
 */
public interface RideEventListener {

    /**
     * Order does not matter here, because the switch below matches by name.
     */
    enum Event {
        BLE_CONNECTED, BLE_DISCONNECTED, NEXT_BOOKING, NEXT_BOOKING_FAILED, BOOKING_STARTED,
        BOOKING_ALREADY_STARTED, BOOKING_START_FAILED, BOOKING_ENDED, END_BOOKING_NOT_ALLOWED,
        NO_CONNECTION, SERVER_DOWN, BOOKING_END_FAILED, ENGINE_STARTED, ENGINE_OUT_OF_RANGE,
        ENGINE_STOPPED
    }

    /**
     * The screen gets ordinal + 1, so reordering or inserting here changes every code after that
     * point.
     */
    enum RideEventCode {
        RIDE_STARTED, START_ERROR, RIDE_ENDED, END_BOOKING_ERROR, RIDE_PAUSED, BLE_CONNECTED,
        BLE_RETRY, OUT_OF_RANGE, NETWORK_ERROR, SERVER_ERROR
    }

    /**
     * @param code the 1-based ordinal of a {@link RideEventCode}
     */
    void onRideEvent(int code, String message);

    /**
     * Hands an SDK event on as its ride event code; events with no code are dropped.
     */
    default void onRideEvent(Event event, String message) {
        RideEventCode code;
        switch (event) {
            case BOOKING_STARTED:
            case BOOKING_ALREADY_STARTED:
                code = RideEventCode.RIDE_STARTED;
                break;
            case BOOKING_START_FAILED:
                code = RideEventCode.START_ERROR;
                break;
            case BOOKING_ENDED:
                code = RideEventCode.RIDE_ENDED;
                break;
            case BOOKING_END_FAILED:
            case END_BOOKING_NOT_ALLOWED:
                code = RideEventCode.END_BOOKING_ERROR;
                break;
            case ENGINE_STOPPED:
                code = RideEventCode.RIDE_PAUSED;
                break;
            case BLE_CONNECTED:
                code = RideEventCode.BLE_CONNECTED;
                break;
            case BLE_DISCONNECTED:
                code = RideEventCode.BLE_RETRY;
                break;
            case ENGINE_OUT_OF_RANGE:
                code = RideEventCode.OUT_OF_RANGE;
                break;
            case NO_CONNECTION:
                code = RideEventCode.NETWORK_ERROR;
                break;
            case SERVER_DOWN:
                code = RideEventCode.SERVER_ERROR;
                break;
            // NEXT_BOOKING, NEXT_BOOKING_FAILED and ENGINE_STARTED land here and reach no
            // listener.
            default:
                return;
        }
        // The code is 1-based: RIDE_STARTED gives 1 and SERVER_ERROR gives 10.
        onRideEvent(code.ordinal() + 1, message);
    }
}
