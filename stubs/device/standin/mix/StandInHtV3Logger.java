// Stand-in, not a real device (stubs/device, tests and the start command only): an HT v3 sensor with history, firmware and refusals.
package standin.mix;

/**
 * An HT v3 sensor (type 30 or 32) that also answers the history read and takes firmware.
 * <p>
 * History (0x0C): one answer frame; its command holds a 20-byte head (code, zero, length LE, index
 * 1, record count and the sensor's time, 4 bytes LE each, two zero bytes), then 8 bytes a record:
 * time (seconds LE), temperature and humidity as whole + 1/256. A record whose temperature is NaN
 * is stored as the "no reading" marker 80 01 A3 A3.
 * <p>
 * Firmware (0x03, length LE at 2-5): the image comes in several frames; once all its bytes are
 * in, the sensor answers with result 0, or 1 if they came in more or fewer frames than the frames
 * declared. A refusing sensor answers each setting (0x2E) with result
 * 1 and keeps its values.
 */
public class StandInHtV3Logger extends StandInHtV3 {

    public static final int FIRMWARE = 0x03;

    /** Bytes of the firmware command still to come; 0 when none is under way. */
    private int imageLeft;
    private int firmwareUpgrades;
    /** Settings (0x2E) are answered with result 1 and not applied. */
    private boolean refusing;

    public StandInHtV3Logger(String mac, String name, int rssi, String password, boolean temperatureOnly) {
        super(mac, name, rssi, password, temperatureOnly);
    }

    @Override
    protected void onCommand(byte[] command) {
        if (imageLeft == 0 && command[0] == FIRMWARE) {
            imageLeft = MixCrypto.le(command, 2, 4) + 6;
        }
        if (imageLeft > 0) {
            imageLeft -= command.length;
            if (imageLeft <= 0) {
                imageLeft = 0;
                firmwareUpgrades += wholeAsDeclared ? 1 : 0;
                reply(answer(FIRMWARE, wholeAsDeclared ? 0 : 1));
            }
            return;
        }
        if (refusing && command[0] == SETTING) {
            reply(answer(SETTING, 1));
            return;
        }
        super.onCommand(command);
    }

    @Override
    protected void sendHistory(int now) {
        byte[] answer = new byte[20 + 8 * history.size()];
        answer[0] = HISTORY;
        System.arraycopy(MixCrypto.le(answer.length - 6, 4), 0, answer, 2, 4);
        System.arraycopy(MixCrypto.le(1, 4), 0, answer, 6, 4);
        System.arraycopy(MixCrypto.le(history.size(), 4), 0, answer, 10, 4);
        System.arraycopy(MixCrypto.le(now, 4), 0, answer, 14, 4);
        int at = 20;
        for (Record record : history) {
            System.arraycopy(MixCrypto.le((int) record.seconds, 4), 0, answer, at, 4);
            byte[] reading = Float.isNaN(record.temperature)
                    ? new byte[]{(byte) 0x80, 0x01, (byte) 0xA3, (byte) 0xA3}
                    : concat(MixCrypto.reading(record.temperature), MixCrypto.reading(record.humidity));
            System.arraycopy(reading, 0, answer, at + 4, 4);
            at += 8;
        }
        reply(answer, 0, 1);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return new byte[]{a[0], a[1], b[0], b[1]};
    }

    /** Alarm switches and limits as the device holds them (x100). */
    public StandInHtV3Logger setAlarm(boolean temperatureOn, boolean humidityOn, float minTemperature,
                                      float maxTemperature, int minHumidity, int maxHumidity) {
        alarmTemperatureOn = temperatureOn;
        alarmHumidityOn = humidityOn;
        alarm = new int[]{Math.round(maxTemperature * 100) & 0xFFFF, Math.round(minTemperature * 100) & 0xFFFF,
                maxHumidity * 100, minHumidity * 100};
        return this;
    }

    public StandInHtV3Logger setRefusing(boolean refusing) {
        this.refusing = refusing;
        return this;
    }

    public int getFirmwareUpgrades() {
        return firmwareUpgrades;
    }
}
