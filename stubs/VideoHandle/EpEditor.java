// Small replacement for the VideoHandle (EpMedia) library's EpEditor, not the real library
// (no registry here serves it); written from the app's calls in VideoMixActivity. The work is
// handed to the host's `ffmpeg` program (Debian's package), so it runs where that program exists
// (the Robolectric host), not on a phone.
package VideoHandle;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /** Where the edited video is written. */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /**
     * Draws each of the video's images (scaled to its size, at its x,y) over the video and writes
     * the result to the output path, on a worker thread. The listener hears progress from 0 to 1,
     * then onSuccess or onFailure by ffmpeg's exit status; a failed run leaves no output file.
     */
    public static void exec(final EpVideo video, final OutputOption output, final OnEditorListener listener) {
        final List<String> cmd = command(video, output.outPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
                    Process process = pb.start();
                    readProgress(process.getInputStream(), listener);
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ok) {
                    listener.onProgress(1f);
                    listener.onSuccess();
                } else {
                    new File(output.outPath).delete();
                    listener.onFailure();
                }
            }
        }, "EpEditor").start();
    }

    static List<String> command(EpVideo video, String outPath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-hide_banner");
        cmd.add("-nostdin");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(video.getVideoPath());
        StringBuilder filter = new StringBuilder();
        String last = "[0:v]";
        List<EpDraw> draws = video.getDraws();
        for (int i = 0; i < draws.size(); i++) {
            EpDraw d = draws.get(i);
            cmd.add("-i");
            cmd.add(d.getPicFilePath());
            filter.append('[').append(i + 1).append(":v]scale=").append(d.getPicWidth()).append(':')
                    .append(d.getPicHeight()).append("[d").append(i).append("];")
                    .append(last).append("[d").append(i).append("]overlay=").append(d.getPicX())
                    .append(':').append(d.getPicY())
                    .append("[v").append(i).append("];");
            last = "[v" + i + "]";
        }
        if (draws.isEmpty()) {
            filter.append("[0:v]null[v];");
            last = "[v]";
        }
        filter.setLength(filter.length() - 1);
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add(last);
        cmd.add("-map");
        cmd.add("0:a?");
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add(outPath);
        return cmd;
    }

    /** Reads ffmpeg's log (lines end in \n, progress lines in \r) and reports time / input duration. */
    private static void readProgress(InputStream in, OnEditorListener listener) throws Exception {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder line = new StringBuilder();
        double duration = -1;
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            Matcher m;
            if (duration < 0 && (m = DURATION.matcher(line)).find()) {
                duration = seconds(m);
            } else if (duration > 0 && (m = TIME.matcher(line)).find()) {
                listener.onProgress((float) Math.min(1d, seconds(m) / duration));
            }
            line.setLength(0);
        }
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
