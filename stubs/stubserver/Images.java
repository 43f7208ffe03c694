/*
 * Part of the stand-in server (see StubServer): uploaded pictures (/tongyonApi/home/uploadimg),
 * served back under /tongyonApi/images/, and plain generated PNGs for names nothing was uploaded
 * under (room pictures the app names, /ankan/man/tup).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {
    /** The host of the picture URLs handed out; with stubs.server set the app's requests keep only the path. */
    static final String HOST = "http://images.example";
    static final String PATH = "/tongyonApi/images/";

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final Map<String, byte[]> files = new HashMap<>();
    private int uploads;

    /** Keeps the file under imgurl and returns its URL. */
    String store(String imgurl, String name, byte[] bytes) {
        String key = safe(imgurl) + "/" + (++uploads) + "_" + safe(name);
        files.put(key, bytes);
        return HOST + PATH + key;
    }

    /** The bytes uploaded under the key, or a plain PNG coloured after the key. */
    byte[] get(String key) {
        byte[] b = files.get(key);
        return b != null ? b : png(key);
    }

    private static String safe(String s) {
        return s == null || s.isEmpty() ? "x" : s.replaceAll("[^A-Za-z0-9._/-]", "_");
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** A 200x200 PNG of one colour taken from the name. */
    static byte[] png(String name) {
        int h = name.hashCode();
        int rgb = (64 + (h & 0x7F)) << 16 | (64 + (h >> 8 & 0x7F)) << 8 | (64 + (h >> 16 & 0x7F));
        int size = 200;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
