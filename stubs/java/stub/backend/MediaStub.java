/*
 * Part of the backend stand-in (see BackendStub): the media files the seed data names
 * (course covers and chapter videos) and any other /media/ file a run asks for. A .png is a
 * small solid image made here; any other file is a few bytes of data.
 */
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class MediaStub {

    static void register(BackendStub s) {
        s.onRaw("/media/", (exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            s.servedPaths.add(path);
            if (path.endsWith(".png")) {
                BackendStub.send(exchange, 200, "image/png", png(64, 64, path.hashCode()));
            } else {
                BackendStub.send(exchange, 200, "video/mp4", path.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** A w x h PNG of one solid colour taken from seed. */
    static byte[] png(int w, int h, int seed) throws IOException {
        byte[] rgb = {(byte) (64 + (seed & 0x7f)), (byte) (64 + ((seed >> 8) & 0x7f)), (byte) (64 + ((seed >> 16) & 0x7f))};
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                System.arraycopy(rgb, 0, raw, y * (1 + w * 3) + 1 + x * 3, 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
