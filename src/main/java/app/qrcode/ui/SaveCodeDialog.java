/*
 * Asks for a file name, an image format and a destination, then hands them to a SaveListener.
 * setDirectoryAndName supplies the default name and target folder before the dialog is shown.
 * onCreateView wires the views. onStart resets the name, format radio and destination each time
 * the dialog starts. A save tap runs submit, which maps the checked radio to format 1, 2 or 3.
 * When saving locally, submit refuses a file that already exists; otherwise it dismisses the
 * dialog and calls the listener.
 */
package app.qrcode.ui;

import app.qrcode.AlphanumericInputFilter;
import app.qrcode.QrCodeHelper;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.evlanor.tool.qrcodegen.R;

import java.io.File;

public class SaveCodeDialog extends DialogFragment implements View.OnClickListener {

    private AppCompatEditText nameInput;
    private AppCompatRadioButton pngRadio;
    private AppCompatRadioButton jpgRadio;
    private AppCompatRadioButton webpRadio;
    private AppCompatRadioButton toLocalRadio;
    private AppCompatRadioButton toGalleryRadio;
    private SaveListener listener;
    /**
     * Format code shared by onStart and submit: 2 for the JPG radio, 3 for WebP, and any other
     * value selects PNG (1).
     */
    private int format;
    private String defaultName;
    private File directory;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public SaveCodeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public SaveCodeDialog(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * An empty name returns silently and leaves the dialog open; only a clash with an existing
     * local file shows a toast.
     */
    private void submit() {
        Editable text = nameInput.getText();
        if (null == text) {
            return;
        }

        String name = text.toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Anything other than JPG or WebP falls back to 1, which matches the PNG default chosen in
        // onStart.
        if (jpgRadio != null && jpgRadio.isChecked()) {
            format = 2;
        } else if (webpRadio != null && webpRadio.isChecked()) {
            format = 3;
        } else {
            format = 1;
        }

        // Check if the file exists
        boolean toGallery = toGalleryRadio.isChecked();
        // Only local saves are checked for a clash, and a gallery save never reads directory. For
        // name "code" and format 1, the checked path is directory/code plus "." plus the extension
        // QrCodeHelper gives for 1.
        if (!toGallery) {
            File file = new File(directory, String.format("%s.%s", name,
                    QrCodeHelper.getImageFormatExtension(format)));
            if (file.exists()) {
                Toast.makeText(getContext(), getString(R.string.toast_file_exists), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog closes only after validation passes. The listener then receives the typed
        // name, the resolved format and the destination flag.
        dismiss();

        if (null != listener) {
            listener.onSave(name, format, toGallery);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.save_code_dialog, container);

        nameInput = view.findViewById(R.id.name);

        // setFilters replaces any filters set in the layout with this single filter.
        AlphanumericInputFilter inputFilter = new AlphanumericInputFilter();
        nameInput.setFilters(new InputFilter[]{inputFilter});

        AppCompatButton saveBtn = view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        AppCompatButton cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        pngRadio = view.findViewById(R.id.png_radio);
        jpgRadio = view.findViewById(R.id.jpg_radio);
        webpRadio = view.findViewById(R.id.webp_radio);

        toLocalRadio = view.findViewById(R.id.to_local_radio);
        toGalleryRadio = view.findViewById(R.id.to_gallery_radio);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every call of onStart restores defaultName, the stored image type and the local destination,
        // which discards choices made before.
        nameInput.setText(defaultName);

        // Reads the stored default type from QrCodeHelper; any value other than 2 or 3 checks the
        // PNG radio.
        format = QrCodeHelper.getImageType(getContext());
        switch (format) {
            case 2:
                jpgRadio.setChecked(true);
                break;
            case 3:
                webpRadio.setChecked(true);
                break;
            default:
                pngRadio.setChecked(true);
                break;
        }

        // Local is preselected each time, so a gallery save needs an explicit choice on every
        // showing.
        toLocalRadio.setChecked(true);
    }

    /**
     * Call before the dialog is shown: onStart writes defaultName into the field, and submit
     * resolves local files against directory.
     */
    public void setDirectoryAndName(File dir, String name) {
        directory = dir;
        defaultName = name;
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        int id = view.getId();
        if (id == R.id.cancel_btn) {
            dismiss();
        } else if (id == R.id.save_btn) {
            submit();
        }
    }
}
