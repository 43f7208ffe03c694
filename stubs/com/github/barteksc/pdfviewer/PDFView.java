/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), an outside library not
 * served by any registry. A plain viewer: it reads a PDF from the app's assets, counts its pages
 * (page objects, else the page tree's /Count), and shows "page N / count" with the text strings of
 * the shown page (uncompressed or Flate content streams). Page numbers given to defaultPage and to
 * OnPageChangeListener are 0-based, as in the library's 2.x and later. A tap on the right half
 * shows the next page, on the left half the previous one; each change, and the first page shown on
 * load, is reported to the OnPageChangeListener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * Shows each page as its extracted text strings in a TextView, one page at a time.
 * AndroidPdfViewer instead renders page images through PdfiumAndroid in a scrolling view.
 */
public class PDFView extends LinearLayout {
    private static final String TAG = "PDFView";
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)\\r?\\n?endstream", Pattern.DOTALL);
    private static final Pattern SHOWN_STRING = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*(?:Tj|')|\\[(.*?)\\]\\s*TJ", Pattern.DOTALL);
    private static final Pattern LITERAL = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)", Pattern.DOTALL);

    private final TextView pageLabel;
    private final TextView pageContent;
    private final List<String> pageTexts = new ArrayList<>();
    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setOrientation(VERTICAL);
        pageLabel = new TextView(context);
        pageLabel.setGravity(Gravity.CENTER);
        addView(pageLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        pageContent = new TextView(context);
        pageContent.setPadding(16, 16, 16, 16);
        pageContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag is taken by the ScrollView (this view then gets CANCEL), so UP is a tap.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pageCount > 0) {
                    showPage(event.getX() >= v.getWidth() / 2f ? currentPage + 1 : currentPage - 1, false);
                }
                return true;
            }
        });
        scroll.addView(pageContent);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    private void load(String assetName, int defaultPage, OnPageChangeListener listener) {
        onPageChangeListener = listener;
        pageTexts.clear();
        pageCount = 0;
        try {
            readPages(readAsset(assetName));
        } catch (IOException e) {
            Log.e(TAG, "load pdf error", e);
            pageLabel.setText("Cannot open " + assetName);
            pageContent.setText("");
            return;
        }
        if (pageCount == 0) {
            pageLabel.setText("0 / 0");
            pageContent.setText("");
            return;
        }
        showPage(defaultPage, true);
    }

    private void showPage(int page, boolean force) {
        int valid = Math.max(0, Math.min(page, pageCount - 1));
        if (valid == currentPage && !force) {
            return;
        }
        currentPage = valid;
        pageLabel.setText((currentPage + 1) + " / " + pageCount);
        pageContent.setText(currentPage < pageTexts.size() ? pageTexts.get(currentPage) : "");
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    private byte[] readAsset(String assetName) throws IOException {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void readPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        Map<String, String> objects = new HashMap<>();
        List<String> pages = new ArrayList<>();
        int treeCount = 0;
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            objects.put(m.group(1), m.group(2));
            String dict = dictionaryOf(m.group(2));
            if (PAGE.matcher(dict).find()) {
                pages.add(dict);
            } else if (PAGES.matcher(dict).find()) {
                Matcher count = COUNT.matcher(dict);
                if (count.find()) {
                    treeCount = Math.max(treeCount, Integer.parseInt(count.group(1)));
                }
            }
        }
        if (pages.isEmpty()) {
            pageCount = treeCount;
            return;
        }
        pageCount = pages.size();
        for (String page : pages) {
            Matcher contents = CONTENTS.matcher(page);
            pageTexts.add(contents.find() ? shownText(objects.get(contents.group(1))) : "");
        }
    }

    /** The object's dictionary part: everything before its stream, if it has one. */
    private static String dictionaryOf(String object) {
        int stream = object.indexOf("stream");
        return stream >= 0 ? object.substring(0, stream) : object;
    }

    private static String shownText(String object) {
        if (object == null) {
            return "";
        }
        Matcher s = STREAM.matcher(object);
        if (!s.find()) {
            return "";
        }
        byte[] data = s.group(1).getBytes(StandardCharsets.ISO_8859_1);
        if (dictionaryOf(object).contains("/FlateDecode")) {
            data = inflate(data);
            if (data == null) {
                return "";
            }
        }
        String content = new String(data, StandardCharsets.ISO_8859_1);
        StringBuilder lines = new StringBuilder();
        Matcher shown = SHOWN_STRING.matcher(content);
        while (shown.find()) {
            if (shown.group(1) != null) {
                lines.append(unescape(shown.group(1)));
            } else {
                Matcher parts = LITERAL.matcher(shown.group(2));
                while (parts.find()) {
                    lines.append(unescape(parts.group(1)));
                }
            }
            lines.append('\n');
        }
        return lines.toString();
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static String unescape(String literal) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c != '\\' || i + 1 == literal.length()) {
                out.append(c);
                continue;
            }
            char next = literal.charAt(++i);
            switch (next) {
                case 'n':
                    out.append('\n');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 't':
                    out.append('\t');
                    break;
                default:
                    out.append(next);
                    break;
            }
        }
        return out.toString();
    }

    /** Collects the load options; load() reads the asset and shows the default page. */
    public class Configurator {
        private final String assetName;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * Reads and parses the asset at once on the calling thread, unlike the library, whose
         * load() decodes the document in a background task.
         */
        public void load() {
            PDFView.this.load(assetName, defaultPage, onPageChangeListener);
        }
    }
}
