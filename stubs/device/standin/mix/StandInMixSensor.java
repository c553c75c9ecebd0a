// Stand-in, not a real device (stubs/device, tests and the start command only): the part the HT and door sensors share.
package standin.mix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import standin.StandInSensor;

/**
 * A sensor that connects with an 8-character password (HT v2, door, HT v3). GATT, as the app's
 * sensorKit and blev3 code frames it:
 * <ol>
 * <li>Auth: the app writes 16 bytes, pair-swapped: its 8 random bytes and the first 8 bytes of
 * their CMAC (family key). A wrong CMAC drops the link. The sensor answers the same way with its
 * own 8 random bytes, and the session keys follow from the app's random bytes.</li>
 * <li>Then every write is a command frame (12-byte header, encrypted command); the sensor decrypts
 * it, checks the 2-byte CMAC of the plain command, acts on it and answers with a frame the same
 * way. The first command is the password: result 0 when it equals {@link #getPassword()}, else
 * 1.</li>
 * </ol>
 * Subclasses give the frames ({@link #onFrame}, which hands each decrypted packet to
 * {@link #received}) and the commands ({@link #onCommand}); override
 * {@code onCommand} to add one and call super for the rest.
 */
public abstract class StandInMixSensor extends StandInSensor {

    private static final SecureRandom random = new SecureRandom();

    protected String password;
    protected int battery = 90;
    protected String firmware = "1.2.3";
    protected boolean fahrenheit;
    protected boolean storageOn = true;

    /** Advertisements so far; subclasses alternate their frames on it. */
    protected int advertisements;
    private boolean authenticated;
    /** Commands answered on this link. */
    private int commands;
    /** The packets of a command sent in several (firmware). */
    private final ByteArrayOutputStream packets = new ByteArrayOutputStream();
    private int parts;
    /** Whether the last whole command came in as many packets as its frames declared. */
    protected boolean wholeAsDeclared;

    protected StandInMixSensor(String mac, String name, int rssi, String password) {
        super(mac, name, rssi);
        this.password = password;
    }

    @Override
    protected void onConnect() {
        authenticated = false;
        commands = 0;
        packets.reset();
        parts = 0;
    }

    @Override
    protected final void onWrite(UUID characteristic, byte[] value) {
        if (authenticated) {
            onFrame(value);
            return;
        }
        byte[] plain = MixCrypto.swapPairs(value);
        if (plain.length != 16 || !MixCrypto.startsWith(MixCrypto.cmac(Arrays.copyOf(plain, 8)), plain, 8, 8)) {
            disconnect();
            return;
        }
        startSession(Arrays.copyOf(plain, 8));
        authenticated = true;
        byte[] own = new byte[8];
        random.nextBytes(own);
        byte[] answer = Arrays.copyOf(own, 16);
        System.arraycopy(MixCrypto.cmac(own), 0, answer, 8, 8);
        notify(MixCrypto.swapPairs(answer));
    }

    /** The auth step passed; appRandom are the app's 8 random bytes. */
    protected abstract void startSession(byte[] appRandom);

    /** A write after the auth step: a command frame. */
    protected abstract void onFrame(byte[] frame);

    /** A whole decrypted command; answer with {@link #reply(byte[])}. */
    protected abstract void onCommand(byte[] command);

    /** Frames, encrypts and sends one answer. */
    protected abstract void reply(byte[] answer);

    /**
     * Joins the decrypted packets of one command and hands it to {@link #onCommand} once whole: a
     * command is its code, a zero byte, the length of what follows (4 bytes LE) and that many
     * bytes.
     */
    protected final void received(byte[] plain, int total) {
        packets.write(plain, 0, plain.length);
        parts++;
        byte[] command = packets.toByteArray();
        if (command.length < 6 || command.length < 6 + MixCrypto.le(command, 2, 4)) {
            return;
        }
        packets.reset();
        wholeAsDeclared = parts == total;
        parts = 0;
        onCommand(command);
        commands++;
    }

    /** Whether the password command carried this sensor's password. */
    protected boolean passwordMatches(byte[] command, int from) {
        String given = new String(command, from, command.length - from, StandardCharsets.US_ASCII);
        return given.equals(password);
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** Commands answered on the current link (the password included). */
    public int getCommands() {
        return commands;
    }

    public String getPassword() {
        return password;
    }

    public StandInMixSensor setPassword(String password) {
        this.password = password;
        return this;
    }

    public int getBattery() {
        return battery;
    }

    public StandInMixSensor setBattery(int battery) {
        this.battery = battery;
        return this;
    }

    public String getFirmware() {
        return firmware;
    }

    /** "a.b.c". */
    public StandInMixSensor setFirmware(String firmware) {
        this.firmware = firmware;
        return this;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public StandInMixSensor setFahrenheit(boolean fahrenheit) {
        this.fahrenheit = fahrenheit;
        return this;
    }

    public boolean isStorageOn() {
        return storageOn;
    }

    public StandInMixSensor setStorageOn(boolean storageOn) {
        this.storageOn = storageOn;
        return this;
    }
}
