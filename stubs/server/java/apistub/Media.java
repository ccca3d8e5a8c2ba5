/*
 * Part of the stand-in for the app's API server (which can't be had): the placeholder media that the
 * catalogue lists, made at run time (nothing shipped, nothing fetched). Images are PNGs of one solid
 * colour; videos are tiny MP4 files (ISO-BMFF: ftyp, moov with one avc1 track, mdat) holding a single
 * H.264 baseline frame of one solid colour, coded with I_PCM macroblocks.
 */
package apistub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Turns a key into a colour by multiplying its numeric value (or its string hash) by the
 * golden-ratio fraction and keeping the fractional part as the hue, then encodes that colour
 * either as a PNG through ImageIO or as an MP4. The MP4 path writes the SPS, the PPS and one IDR
 * slice through the bit writer and the emulation-prevention step, then builds moov twice: the
 * first pass only measures its size, so the second can set the stco chunk offset to ftyp plus moov
 * plus the 8-byte mdat header.
 */
final class Media {
    /** Video size in pixels, portrait; both multiples of 16 (4 x 7 macroblocks). */
    static final int VW = 64, VH = 112;

    private Media() {
    }

    /** A colour per key, spread around the hue circle so that neighbouring items differ. */
    static int color(String key) {
        long n;
        try {
            n = Long.parseLong(key);
        } catch (NumberFormatException e) {
            n = key.hashCode();
        }
        float h = (float) ((n * 0.6180339887) % 1.0);
        return Color.HSBtoRGB(h < 0 ? h + 1 : h, 0.55f, 0.9f) & 0xffffff;
    }

    static byte[] png(int rgb, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- H.264 ----

    /** Bit writer for RBSP data: fixed-width u(n), exp-Golomb ue(v)/se(v). */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >>> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) u(1, 0);
            return this;
        }

        /** rbsp_trailing_bits, then the bytes. */
        byte[] end() {
            return u(1, 1).align().out.toByteArray();
        }
    }

    /** NAL unit: header byte, then the RBSP with emulation prevention bytes. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            int v = b & 0xff;
            if (zeros >= 2 && v <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    private static int clip(double v) {
        return (int) Math.max(1, Math.min(254, Math.round(v)));
    }

    static byte[] mp4(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int y = clip(16 + 0.257 * r + 0.504 * g + 0.098 * b);
        int cb = clip(128 - 0.148 * r - 0.291 * g + 0.439 * b);
        int cr = clip(128 + 0.439 * r - 0.368 * g - 0.071 * b);
        // SPS: baseline profile (constraint_set0/1), level 3.0, POC type 2, frame only, no VUI
        byte[] sps = nal(0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(VW / 16 - 1).ue(VH / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).end());
        // PPS: CAVLC, one slice group, QP 26, no deblocking control
        byte[] pps = nal(0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0).end());
        // IDR slice: header (first_mb 0, type I, pps 0, frame_num 0, idr_pic_id 0, ref marking, qp delta 0)
        Bits s = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0);
        for (int mb = 0; mb < (VW / 16) * (VH / 16); mb++) {
            s.ue(25).align(); // mb_type I_PCM, pcm_alignment_zero_bits
            for (int i = 0; i < 256; i++) s.u(8, y);
            for (int i = 0; i < 64; i++) s.u(8, cb);
            for (int i = 0; i < 64; i++) s.u(8, cr);
        }
        byte[] slice = nal(0x65, s.end());
        byte[] sample = cat(ints(slice.length), slice);

        byte[] ftyp = box("ftyp", str("isom"), ints(0x200), str("isom"), str("iso2"), str("avc1"), str("mp41"));
        int moovSize = moov(sps, pps, sample.length, 0).length;
        byte[] moov = moov(sps, pps, sample.length, ftyp.length + moovSize + 8);
        return cat(ftyp, moov, box("mdat", sample));
    }

    private static byte[] moov(byte[] sps, byte[] pps, int sampleSize, int offset) {
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] avcc = box("avcC", new byte[]{1, 66, (byte) 0xC0, 30, (byte) 0xFF, (byte) 0xE1},
                shorts(sps.length), sps, new byte[]{1}, shorts(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], shorts(1, 0, 0), ints(0, 0, 0), shorts(VW, VH),
                ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(0x18, 0xFFFF), avcc);
        byte[] stbl = box("stbl", full("stsd", 0, ints(1), avc1), full("stts", 0, ints(1, 1, 1000)),
                full("stss", 0, ints(1, 1)), full("stsc", 0, ints(1, 1, 1, 1)),
                full("stsz", 0, ints(0, 1, sampleSize)), full("stco", 0, ints(1, offset)));
        byte[] minf = box("minf", full("vmhd", 1, shorts(0, 0, 0, 0)),
                box("dinf", full("dref", 0, ints(1), full("url ", 1))), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, ints(0, 0, 1000, 1000), shorts(0x55C4, 0)),
                full("hdlr", 0, ints(0), str("vide"), ints(0, 0, 0), str("VideoHandler\0")), minf);
        byte[] tkhd = full("tkhd", 3, ints(0, 0, 1, 0, 1000, 0, 0), shorts(0, 0, 0, 0), matrix,
                ints(VW << 16, VH << 16));
        return box("moov", full("mvhd", 0, ints(0, 0, 1000, 1000, 0x10000), shorts(0x100, 0), ints(0, 0),
                matrix, ints(0, 0, 0, 0, 0, 0, 2)), box("trak", tkhd, mdia));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(ints(body.length + 8), str(type), body);
    }

    private static byte[] full(String type, int versionFlags, byte[]... parts) {
        return box(type, cat(ints(versionFlags), cat(parts)));
    }

    private static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++)
            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (v[i] >>> (24 - 8 * k));
        return b;
    }

    private static byte[] shorts(int... v) {
        byte[] b = new byte[v.length * 2];
        for (int i = 0; i < v.length; i++) {
            b[i * 2] = (byte) (v[i] >>> 8);
            b[i * 2 + 1] = (byte) v[i];
        }
        return b;
    }

    private static byte[] str(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }
}
