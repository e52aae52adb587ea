/*
 * Runs the meme-picture panel. A switch stores the on/off flag in SylarioRepository, a count shows
 * how many pictures are saved locally, and a button asks SylarioPhotoZipDownloadManager to check
 * the downloads. The manager reports progress to downloadCallback under haveTextPhotoTaskId. The
 * callback is registered in initView and removed in onDestroyView. Each event is moved to the main
 * thread by a Handler, which then updates the progress bar, the button and the count.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.sylario;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.sylario.SylarioPhotoZipDownloadManager;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.sylario.coolkeyboard.base.base.BaseFragment;

/**
 * The meme pictures tab of the personal centre: whether the keyboard's meme bar is on, how many
 * meme pictures this phone holds, and the download of the meme picture pack with its progress.
 */
public class SylarioFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private CompoundButton enableSwitch;
    private TextView countText;
    private View downloadButton;
    private ProgressBar progressBar;
    /**
     * Bound to the main looper, so download events from any thread reach the views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SylarioFragment newInstance() {
        return new SylarioFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sylario;
    }

    @Override
    protected void initView() {
        View root = getContentView();
        enableSwitch = (CompoundButton) root.findViewById(R.id.sylario_switch);
        countText = (TextView) root.findViewById(R.id.sylario_count);
        downloadButton = root.findViewById(R.id.sylario_download);
        progressBar = (ProgressBar) root.findViewById(R.id.sylario_progress);
        // The switch is set before its listener is attached, so loading the saved value is not
        // written back as a change.
        enableSwitch.setChecked(SylarioRepository.isSylarioEnabled());
        enableSwitch.setOnCheckedChangeListener(this);
        downloadButton.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
        // Registered for each new view, so the manager reports to this fragment's current widgets.
        SylarioPhotoZipDownloadManager.getInstance().registerCallback(
                SylarioPhotoZipDownloadManager.haveTextPhotoTaskId, downloadCallback);
        showCount();
    }

    private void showCount() {
        int count = SylarioRepository.getInstance().getLocalDownloads().size();
        countText.setText(getString(R.string.sylario_picture_count, count));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SylarioRepository.setSylarioEnabled(isChecked);
    }

    @Override
    public void onClick(View v) {
        downloadButton.setEnabled(false);
        // The button stays disabled until a callback event with running set to false re-enables it
        // in post.
        SylarioPhotoZipDownloadManager.getInstance().checkAllDownloads();
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the same task id means the manager stops calling a callback whose
        // views are gone.
        SylarioPhotoZipDownloadManager.getInstance().unregisterCallback(
                SylarioPhotoZipDownloadManager.haveTextPhotoTaskId);
        super.onDestroyView();
    }

    /** The pack's download, told on the downloader's thread and shown on the main thread. */
    private final SylarioPhotoZipDownloadManager.DownloadCallback downloadCallback =
            new SylarioPhotoZipDownloadManager.DownloadCallback() {
                @Override
                public void onStart() {
                    post(0, true);
                }

                @Override
                public void onProgress(int progress) {
                    post(progress, true);
                }

                @Override
                public void onStop() {
                    post(0, false);
                }

                @Override
                public void onError() {
                    post(0, false);
                }

                @Override
                public void onSuccess() {
                    // Success fills the bar to 100 but hides it, and the count is read again so
                    // new pictures show up.
                    post(100, false);
                }
            };

    private void post(final int progress, final boolean running) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A posted event may run after onDestroyView, and then the views must not be
                // touched.
                if (getView() == null) {
                    return;
                }
                // The bar is visible only while a download is running, and the button is enabled
                // only when none is.
                progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
                progressBar.setProgress(progress);
                downloadButton.setEnabled(!running);
                showCount();
            }
        });
    }
}
