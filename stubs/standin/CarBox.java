package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.solraria.car.control.tools.HexStringConverter;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the car's Bluetooth LE box, a device that can't be had here, on Robolectric's
 * Bluetooth shadows. It advertises under the car's VIN every second, offers the car-control GATT
 * service, checks the two token frames of each action against the key it was given and answers
 * with event bytes, serves its synthesis (two parts, XOR checksum) and GPS frames, and sets its
 * clock through the time challenge (the secure time is the time in seconds, then that time xor the
 * box's random, as the web service makes it).
 */
public class CarBox {
    static final UUID SERVICE = UUID.fromString("b4d1dce6-7f8e-4798-a237-b201df522a7e");
    static final UUID EVENT_BYTE = UUID.fromString("93b831a8-8335-44b6-8e94-356477aefbbc");
    static final UUID SYNTHESIS_1 = UUID.fromString("78053ddb-b876-43d1-8e46-fe8a045f4153");
    static final UUID SYNTHESIS_2 = UUID.fromString("1608635f-35c7-42e0-9218-dd18c9347a3c");
    static final UUID TOKEN_1 = UUID.fromString("3a03bd28-45ce-48ae-8451-acf26f28396b");
    static final UUID TOKEN_2 = UUID.fromString("6e87b30f-dbf8-4e17-b990-6838744802f1");
    static final UUID GPS = UUID.fromString("5f973ccc-5105-41c7-9fe4-de6b614a66d7");
    static final UUID TIME_SET = UUID.fromString("1258387b-8c06-45cc-9938-4ec602c94bfa");
    static final UUID KEY = UUID.fromString("c42c072c-130a-4865-a393-c800d6087abe");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Event byte operations and statuses (extended form). */
    static final byte LOCK = 1, UNLOCK = 2, ENGINE_STOPPED = 5, ENGINE_STARTED = 6, KEYLESS_AUTHENT = 7;
    static final byte INVALID_KEY = 2, OK = 4, OUT_OF_RANGE = 5, OPERATION_DONE = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final BluetoothDevice device;
    /** Where the car is, as its GPS frame tells. */
    public double latitude, longitude;
    private byte[] part1, part2, bookingId;
    private byte[] pendingToken1;
    private byte[] challenge;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattService service;
    private boolean powered = true;
    private boolean linked;
    private boolean corruptSynthesis;
    /** The box's state, as its sensors tell it. */
    public boolean doorsLocked = true, engineRunning, timeSet;
    /** The phone is too far for the engine to start (the start is answered OUT_OF_RANGE). */
    public boolean phoneOutOfRange;
    public int mileage = 12000, battery = 80;
    /** The token frames the phone wrote, in order. */
    public final List<byte[]> tokenFrames = new ArrayList<>();

    public CarBox(String vin, String address, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(vin);
        shadow.setGattConnectionInterceptor(this::accept);
        handler.post(advertise);
    }

    /** The key the server gave the box for the booking: the two token parts (hex) and the booking id. */
    public void provision(String tokenPart1, String tokenPart2, int booking) {
        part1 = HexStringConverter.hexStringToByteArray(tokenPart1);
        part2 = HexStringConverter.hexStringToByteArray(tokenPart2);
        bookingId = ByteBuffer.allocate(4).putInt(booking).array();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (powered && !isLinked()) {
                ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, -60, new byte[0]);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** A phone opens a GATT connection: the box offers its service and accepts it. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        phone = shadow.getGattCallback();
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        add(EVENT_BYTE, notify);
        add(SYNTHESIS_1, read);
        add(SYNTHESIS_2, read);
        add(TOKEN_1, write);
        add(TOKEN_2, write);
        add(GPS, read);
        add(TIME_SET, write | notify);
        add(KEY, write | notify);
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c.getUuid(), c.getValue().clone());
                phone.onCharacteristicWrite(g, c, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                phone.onCharacteristicRead(g, c, status);
            }
        });
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if (c.getDescriptor(CCCD) != null) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        refreshFrames();
        handler.post(() -> {
            linked = true;
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    private boolean isLinked() {
        return gatt != null && linked && !shadowOf(gatt).isClosed();
    }

    private void add(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, 0);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
    }

    /** The box goes out of range: the link drops. */
    public void goAway() {
        powered = false;
        if (isLinked()) {
            linked = false;
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** The box is in range again and advertises. */
    public void comeBack() {
        powered = true;
    }

    /** The next synthesis frames carry a wrong checksum. */
    public void corruptSynthesis() {
        corruptSynthesis = true;
        refreshFrames();
    }

    /** The phone is close to the car: the box offers to start it (KEY notification). */
    public void signalProximity() {
        byte[] frame = new byte[5];
        random.nextBytes(frame);
        frame[0] = 0x30;
        notifyPhone(KEY, frame);
    }

    private void received(UUID uuid, byte[] value) {
        if (uuid.equals(TOKEN_1)) {
            tokenFrames.add(value);
            pendingToken1 = value;
        } else if (uuid.equals(TOKEN_2)) {
            tokenFrames.add(value);
            act(pendingToken1, value);
            pendingToken1 = null;
        } else if (uuid.equals(TIME_SET)) {
            time(value);
        }
    }

    /** Checks both frames of an action against the key, then does it. */
    private void act(byte[] token1, byte[] token2) {
        byte action = token2[0];
        boolean valid = part1 != null && token1 != null && token1[0] == action
                && Arrays.equals(Arrays.copyOfRange(token1, 1, 17), part1)
                && Arrays.equals(Arrays.copyOfRange(token2, 1, 17), part2)
                && Arrays.equals(new byte[]{token1[17], token1[18], token2[17], token2[18]}, bookingId);
        byte operation;
        switch (action) {
            case 1:
                operation = LOCK;
                break;
            case 2:
                operation = UNLOCK;
                break;
            case 3:
                operation = ENGINE_STARTED;
                break;
            case 4:
                operation = ENGINE_STOPPED;
                break;
            case 5:
                operation = KEYLESS_AUTHENT;
                break;
            default:
                operation = 0;
                break;
        }
        if (!valid) {
            notifyPhone(EVENT_BYTE, new byte[]{0, operation, INVALID_KEY});
            return;
        }
        if (operation == ENGINE_STARTED && phoneOutOfRange) {
            notifyPhone(EVENT_BYTE, new byte[]{0, operation, OUT_OF_RANGE});
        } else if (operation == LOCK || operation == UNLOCK) {
            doorsLocked = operation == LOCK;
            refreshFrames();
            notifyPhone(EVENT_BYTE, new byte[]{0, operation, OK});
            notifyPhone(EVENT_BYTE, new byte[]{0, operation, OPERATION_DONE});
        } else {
            engineRunning = operation == ENGINE_STARTED || (engineRunning && operation != ENGINE_STOPPED);
            refreshFrames();
            notifyPhone(EVENT_BYTE, new byte[]{0, operation, OK});
        }
    }

    /** [1] asks a challenge; [3] + 8 bytes sets the clock when they match the challenge. */
    private void time(byte[] value) {
        if (value[0] == 1) {
            challenge = new byte[4];
            random.nextBytes(challenge);
            notifyPhone(TIME_SET, new byte[]{2, challenge[0], challenge[1], challenge[2], challenge[3], (byte) (timeSet ? 1 : 0)});
        } else if (value[0] == 3 && value.length == 9 && challenge != null) {
            ByteBuffer time = ByteBuffer.wrap(value, 1, 8);
            long seconds = time.getInt() & 0xFFFFFFFFL;
            long proof = time.getInt() & 0xFFFFFFFFL;
            long expected = (seconds ^ (ByteBuffer.wrap(challenge).getInt() & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
            timeSet = proof == expected && Math.abs(seconds - System.currentTimeMillis() / 1000) < 300;
            challenge = null;
            notifyPhone(TIME_SET, new byte[]{3, 0, 0, 0, 0, (byte) (timeSet ? 1 : 0)});
        }
    }

    private void notifyPhone(final UUID uuid, final byte[] value) {
        handler.post(() -> {
            if (isLinked()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                c.setValue(value);
                phone.onCharacteristicChanged(gatt, c);
            }
        });
    }

    /** Synthesis: 40 bytes in two frames of 20 + a flag (1 = read the second); GPS: 12 bytes. */
    private void refreshFrames() {
        if (service == null) {
            return;
        }
        ByteBuffer frame = ByteBuffer.allocate(40);
        frame.put((byte) 0).put(int24(mileage)).put((byte) battery).put(int24(mileage - 12)).put((byte) battery)
                .put((byte) 0).put(int24(15000)).put((byte) ((doorsLocked ? 0x10 : 0) | (engineRunning ? 0x08 : 0)))
                .put(new byte[4]).putShort((short) (battery * 2));
        byte[] bytes = frame.array();
        byte lrc = 0;
        for (int i = 1; i < bytes.length; i++) {
            lrc ^= bytes[i];
        }
        bytes[0] = (byte) (corruptSynthesis ? ~lrc : lrc);
        byte[] first = Arrays.copyOf(Arrays.copyOfRange(bytes, 0, 20), 21);
        first[20] = 1;
        byte[] second = Arrays.copyOf(Arrays.copyOfRange(bytes, 20, 40), 21);
        service.getCharacteristic(SYNTHESIS_1).setValue(first);
        service.getCharacteristic(SYNTHESIS_2).setValue(second);
        service.getCharacteristic(GPS).setValue(ByteBuffer.allocate(12).putFloat((float) longitude)
                .putFloat((float) latitude).putInt((int) (System.currentTimeMillis() / 1000)).array());
    }

    private static byte[] int24(int value) {
        return new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
