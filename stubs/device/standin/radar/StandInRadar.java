// Stand-in, not a real device (stubs/device, tests and the start command only): a radar sensor (MSR01).
package standin.radar;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.KeyedSensor;

/**
 * A stand-in MSR01 millimetre-wave radar, with people-flow firmware or with coordinate firmware.
 * <p>
 * Advertising (one frame per advertisement, static and people frames in turn), as
 * com.melrelix.radar.frames decode them: bytes 5-6 company 0x39 0x06, 7 0xCA, 8 frame type; static
 * frame 0x00 (MAC, battery, BLE firmware, product id 0005); frame 0x18 subtype 00 people flow or 01
 * people count, laid out as the frame classes' comments say.
 * <p>
 * GATT, as com.melrelix.radar.manager frames it: the first write is the app's auth data (8 random
 * bytes and their CMAC, shuffled by moveChar); the radar checks it with its own key and answers
 * with its own random bytes and their CMAC. Only with the right key does it start the AES counter
 * stream (seeded from the app's random bytes) and take commands. A command is one or more packets
 * (8-byte header: type 0x2C first / 0x28 next, CMAC, remaining length little-endian) whose
 * payloads are decrypted and joined; the message is domain, 0x00, data length (4 bytes LE), data:
 * 0x24 flash data (2, frame, ref, interval, power, ...; only "2, frame" asks for the stored values),
 * 0x52 radar commands ("AT+..." lines after location and length), 0x03 firmware image, 0x0e
 * restart, 0x05 LED. Answers use the same framing: data packets of frame type 0 (a status byte last
 * for settings), then for everything but firmware an empty closing packet of frame type 1.
 */
public class StandInRadar extends KeyedSensor {

    public final boolean coordinateFirmware;

    // advertised values
    public int battery = 90;
    public String bleFirmware = "1.2.5";
    public int entries = 3, exits = 1, serialNumber = 7, entriesSum = 120, exitsSum = 111, serialNumberSum = 42;
    public int persons = 2;

    // settings held by the radar
    public int deviceInfoInterval = 1000, deviceInfoTxPower = 0;
    public int radarInterval = 500, radarTxPower = -4;
    public String radarFirmware;
    /** The radar's parameters as its AT+READ answer names them (JSON keys), in that order. */
    public final Map<String, Object> parameters = new LinkedHashMap<>();
    /** Door and window areas by their AT command name, as written. */
    public final Map<String, String> areas = new LinkedHashMap<>();
    public int selfLearningStarts, restarts, radarRestores;
    /** Firmware images received, by target (0 BLE, 1 radar). */
    public final Map<Integer, byte[]> firmware = new LinkedHashMap<>();

    private int advertisement;
    private ByteArrayOutputStream message;
    private int messageLength;

    public StandInRadar(String mac, String key, boolean coordinateFirmware, int rssi) {
        super(mac, "MSR01", rssi, key);
        this.coordinateFirmware = coordinateFirmware;
        restoreRadar();
    }

    private void restoreRadar() {
        parameters.clear();
        areas.clear();
        if (coordinateFirmware) {
            radarFirmware = "2.0.1";
            parameters.put("SoftVerison", radarFirmware);
            parameters.put("TIME", 1000);
            parameters.put("Range", 500);
            parameters.put("Sen", 10);
            parameters.put("Heart_Time", 60);
            parameters.put("Monitor_Time", 10);
        } else {
            radarFirmware = "1.0.3";
            parameters.put("PeopleCntSoftVerison", radarFirmware);
            parameters.put("Heart_Time", 60);
            parameters.put("Height", 250);
            parameters.put("XboundaryP", 150);
            parameters.put("XboundaryN", -150);
            parameters.put("YboundaryP", 150);
            parameters.put("YboundaryN", -150);
        }
    }

    // ---- advertising

    @Override
    public byte[] scanRecord() {
        byte[] r = new byte[31];
        r[0] = 0x02; r[1] = 0x01; r[2] = 0x06;
        r[3] = 0x1B; r[4] = (byte) 0xFF;
        r[5] = 0x39; r[6] = 0x06; r[7] = (byte) 0xCA;
        if (advertisement++ % 2 == 0) {
            r[8] = 0x00;
            String[] hex = mac.split(":");
            for (int i = 0; i < 6; i++) {
                r[14 - i] = (byte) Integer.parseInt(hex[i], 16);
            }
            r[15] = (byte) battery;
            String[] v = bleFirmware.split("\\.");
            int bits = Integer.parseInt(v[0]) << 13 | Integer.parseInt(v[1]) << 7 | Integer.parseInt(v[2]);
            r[16] = (byte) (bits >> 8);
            r[17] = (byte) bits;
            r[22] = 0x50; // product id 0005 at bits 20-35 of bytes 18-25
        } else {
            r[8] = 0x18;
            if (coordinateFirmware) {
                r[9] = 0x01;
                r[10] = (byte) persons;
            } else {
                r[9] = 0x00;
                put(r, 10, 2, entries);
                put(r, 12, 2, exits);
                put(r, 14, 2, serialNumber);
                put(r, 16, 4, entriesSum);
                put(r, 20, 4, exitsSum);
                put(r, 24, 4, serialNumberSum);
            }
        }
        return r;
    }

    private static void put(byte[] to, int offset, int length, int value) {
        for (int i = offset + length - 1; i >= offset; i--, value >>= 8) {
            to[i] = (byte) value;
        }
    }

    // ---- GATT

    @Override
    protected void onConnect() {
        authenticated = false;
        cipher = null;
        message = null;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (cipher == null && !authenticated) {
            authenticate(value);
        } else if (authenticated) {
            receivePacket(value);
        }
    }

    private void receivePacket(byte[] packet) {
        byte[] data = Arrays.copyOfRange(packet, 8, packet.length);
        if ((packet[0] >> 3 & 1) == 1) {
            crypt(data);
        }
        if ((packet[0] >> 2 & 1) == 1) {
            message = new ByteArrayOutputStream();
            messageLength = littleEndian(packet, 4, 4);
        }
        if (message == null) {
            return;
        }
        message.write(data, 0, data.length);
        if (message.size() >= messageLength) {
            byte[] whole = message.toByteArray();
            message = null;
            handle(whole);
        }
    }

    private void handle(byte[] m) {
        int domain = m[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(m, 6, 6 + littleEndian(m, 2, 4));
        switch (domain) {
            case 0x24:
                flashData(data);
                break;
            case 0x52:
                radarCommand(data);
                break;
            case 0x03:
                firmware.put(data[1] & 0xFF, Arrays.copyOfRange(data, 2, data.length));
                answer(new byte[]{0x03, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00});
                break;
            case 0x0e:
                restarts++;
                status(domain, 0);
                break;
            default:
                status(domain, 0);
        }
    }

    /** 2, frame (0 device info, 1 radar), ref (2), interval (4 LE), power, 0, 0; "2, frame" alone asks. */
    private void flashData(byte[] data) {
        boolean radarFrame = data[1] == 1;
        if (data.length > 2) {
            int interval = littleEndian(data, 4, 4);
            if (radarFrame) {
                radarInterval = interval;
                radarTxPower = data[8];
            } else {
                deviceInfoInterval = interval;
                deviceInfoTxPower = data[8];
            }
            status(0x24, 0);
            return;
        }
        byte[] values = {2, data[1], 0, 0, 0, 0, 0, 0, (byte) (radarFrame ? radarTxPower : deviceInfoTxPower), 0, 0};
        int interval = radarFrame ? radarInterval : deviceInfoInterval;
        for (int i = 0; i < 4; i++) {
            values[4 + i] = (byte) (interval >> (8 * i));
        }
        answer(withHead(0x24, values));
        closing();
    }

    /** location (2), command length (2 LE), "AT+...\n" lines. */
    private void radarCommand(byte[] data) {
        String commands = new String(data, 4, littleEndian(data, 2, 2), StandardCharsets.US_ASCII);
        if (commands.startsWith("AT+READ")) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                json.append(json.length() > 1 ? "," : "").append('"').append(p.getKey()).append("\":");
                json.append(p.getValue() instanceof String ? "\"" + p.getValue() + "\"" : p.getValue());
            }
            byte[] text = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[4 + text.length];
            body[0] = data[0];
            body[1] = (byte) (coordinateFirmware ? 1 : 0);
            body[2] = (byte) text.length;
            body[3] = (byte) (text.length >> 8);
            System.arraycopy(text, 0, body, 4, text.length);
            answer(withHead(0x52, body));
            closing();
            return;
        }
        int result = 0;
        for (String line : commands.split("\n")) {
            String name = line.contains("=") ? line.substring(3, line.indexOf('=')) : line.substring(3);
            String value = line.contains("=") ? line.substring(line.indexOf('=') + 1) : "";
            String parameter = parameterOf(name);
            if (name.equals("STUDY")) {
                selfLearningStarts++;
            } else if (name.equals("RESTORE")) {
                radarRestores++;
                restoreRadar();
            } else if (name.matches("WIN[A-F]RANGE") && coordinateFirmware) {
                areas.put(name, value);
            } else if (parameter != null && parameters.containsKey(parameter)) {
                parameters.put(parameter, Integer.parseInt(value));
            } else {
                result = 1;
            }
        }
        status(0x52, result);
    }

    private static String parameterOf(String atName) {
        switch (atName) {
            case "TIME": return "TIME";
            case "MONTIME": return "Monitor_Time";
            case "HEATIME": return "Heart_Time";
            case "RANGE": return "Range";
            case "SENS": return "Sen";
            case "HEIGHT": return "Height";
            case "XPosi": return "XboundaryP";
            case "XNega": return "XboundaryN";
            case "YPosi": return "YboundaryP";
            case "YNega": return "YboundaryN";
            default: return null;
        }
    }

    private void status(int domain, int result) {
        answer(new byte[]{(byte) domain, 0x00, 0x01, 0x00, 0x00, 0x00, (byte) result});
        closing();
    }

    private static byte[] withHead(int domain, byte[] data) {
        byte[] m = new byte[6 + data.length];
        m[0] = (byte) domain;
        for (int i = 0; i < 4; i++) {
            m[2 + i] = (byte) (data.length >> (8 * i));
        }
        System.arraycopy(data, 0, m, 6, data.length);
        return m;
    }

    /** Frame type 0 data packets of at most 160 bytes, encrypted, as the app writes its own. */
    private void answer(byte[] m) {
        for (int offset = 0; offset < m.length; offset += 160) {
            byte[] chunk = Arrays.copyOfRange(m, offset, Math.min(m.length, offset + 160));
            byte[] packet = new byte[8 + chunk.length];
            packet[0] = (byte) (offset == 0 ? 0x2C : 0x28);
            byte[] mic = cmac(chunk);
            packet[1] = mic[0];
            packet[2] = mic[1];
            for (int i = 0; i < 4; i++) {
                packet[4 + i] = (byte) ((m.length - offset) >> (8 * i));
            }
            crypt(chunk);
            System.arraycopy(chunk, 0, packet, 8, chunk.length);
            notify(packet);
        }
    }

    /** The packet that ends an answer: frame type 1 (upper six bits of byte 3), no payload. */
    private void closing() {
        notify(new byte[]{0x20, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00});
    }
}
