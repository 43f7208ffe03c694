/*
 * Displays the privacy policy PDF bundled in the app's assets with the PDF viewer library,
 * starting on the first page. It toasts the page position on every page change, and the back view
 * closes the activity.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.weltetro.zhzj.R;

/**
 * Privacy policy page: shows assets/conceal.pdf, PermintActivity's twin.
 */
public class ConcealActivity extends Activity {

    private PDFView pdfView;
    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conceal);

        pdfView = findViewById(R.id.conceal_pdf_view);
        backView = findViewById(R.id.go_back_conceal);

        // Page numbers are 0-based: page 0 is the first page.
        pdfView.fromAsset("conceal.pdf")
                .defaultPage(0)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // The library's page index is 0-based, so adding 1 turns index 2 of a
                        // ten-page file into "3 / 10".
                        Toast.makeText(getApplicationContext(), (page + 1) + " / " + pageCount, Toast.LENGTH_SHORT).show();
                    }
                })
                .load();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
