/*
 * Shows one decoded barcode result: onCreate reads the timestamp, result type, raw text and
 * display text from the launching intent, then a parser chosen by the type fills shared fields and
 * displayContent and sets the matching action buttons visible. showUrlButton, showPhoneButton,
 * showEmailButton, showSmsButton and showMapButton each set a button visible and store the value
 * that openUrl, dialPhone, sendEmail, sendSms or openMap later reads when onClick routes a tap.
 * Copy and share act on displayContent as the parser left it. Scans and button taps are logged to
 * Firebase Analytics under two event names.
 */
package com.evlanor.tool.qrcodegen.scan;

import app.qrcode.VipManager;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlanor.tool.qrcodegen.R;

import java.text.DateFormat;
import java.util.Date;

import com.google.zxing.client.result.ParsedResultType;

public class ScannedResultActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Set in onCreate; both log methods return early while it is null.
	 */
	private FirebaseAnalytics analytics;
	
    private ImageView thumbnail;
    private AppCompatImageView typeIcon;
    private AppCompatTextView typeText;
    private AppCompatTextView timestampText;
    private AppCompatTextView displayTextView;
    
    private AppCompatImageButton copyButton;
    private AppCompatImageButton browseUrlButton;    
    private AppCompatImageButton dialCallButton;
    private AppCompatImageButton sendMailButton;
    private AppCompatImageButton sendSmsButton;
    private AppCompatImageButton mapButton;
    private AppCompatImageButton shareButton;
	
	/**
	 * Decides in onCreate whether the banner ad is hidden or loaded.
	 */
	private VipManager adHelper;
    
    /**
     * From "key_timestamp"; 0 when the extra is absent.
     */
    private long timestampMillis;
    private ParsedResultType resultType;
    private String rawText;
    private String displayResult;
    /**
     * Starts as the intent's display text and is overwritten by the type parser; the text view,
     * copy and share all read it, so it must be final before showDisplayText runs.
     */
    private String displayContent = null;
    
    // URL
    private String url = "";
    /**
     * Set by parseUrl, either from a MEBKM bookmark or from the whole display text.
     */
    private String bookmarkUrl = "";
    private String bookmarkTitle = "";
    // Tel / contact
    private String phoneNumber = "";	
	/**
	 * Plain TEL value of a contact; parseVcard prefers it over the other phone fields.
	 */
	private String contactPhone = "";
	private String cellPhone = "";
	private String workPhone = "";
	private String otherPhone = "";
	private String homePhone = "";
	private String organization = "";
	// SMS
    private String smsBody = "";
    /**
     * Holds the number parsed from SMS results and, in parsePhone, the whole display text of a TEL
     * result.
     */
    private String smsNumber = "";
    private String message = "";
    // Email
    private String emailAddress = "";
    private String emailSubject = "";
    private String emailBody = "";
    /**
     * mailTo, subject and body are filled by the MATMSG and mailto parsers and joined by
     * buildEmailDisplay, while emailAddress, emailSubject and emailBody are what sendEmail
     * actually sends.
     */
    private String mailTo = "";
    private String mailtoRaw = "";
    private String subject = "";
    private String body = "";
    private String cc = "";
    private String bcc = "";
    private String workEmail = "";
	private String internetEmail = "";
	private String preferredEmail = "";
    // WIFI
    private String wifiSsid = "";
    private String wifiType = "";
    private String wifiPassword = "";
    // GEO
    private String geoQuery = "";
    private String geoUri = "";
    // CONTACT
    private String contactName = "";
    private String contactUrl = "";
    private String workUrl = "";
    private String contactEmail = "";
    /**
     * From a vCard GEO line; passed unchanged to showMapButton as the map center.
     */
    private String geoCoordinates = "";
    private String contactAddress = "";
	

	@Override
	public void onClick(View button) {
		// Each branch logs the tap before running its action, so a tap counts even when no app
		// handles the action.
		int id = button.getId();
		if (id == R.id.act_copy) {
			logResultButtonEvent("copy");
			copyToClipboard();
		} else if (id == R.id.act_browse_url) {
			logResultButtonEvent("browse");
			openUrl();
		} else if (id == R.id.act_send_mail) {
			logResultButtonEvent("send_mail");
			sendEmail();
		} else if (id == R.id.act_dial_call) {
			logResultButtonEvent("dial_call");
			dialPhone();
		} else if (id == R.id.act_send_sms) {
			logResultButtonEvent("send_sms");
			sendSms();
		} else if (id == R.id.act_share) {
			logResultButtonEvent("share");
			shareResult();
		} else if (id == R.id.act_map) {
			logResultButtonEvent("map");
			openMap();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHelper = new VipManager(this);
        setContentView(R.layout.scanned_result_activity);
        analytics = FirebaseAnalytics.getInstance(this);
        setupToolbar();
        // The parsers run by showResultType read rawText and displayResult, so the extras must be
        // read first.
        readIntentExtras();
        // Views and buttons must be bound before showResultType, because the parsers change button
        // visibility and write to these fields.
        bindViews();
        bindButtons();

        // Runs before showDisplayText so the text view shows the parsed displayContent, not the
        // raw display text.
        showResultType();
        showTimestamp();
        showDisplayText();
        // The launching intent must carry a bundle under "key_bundle"; the barcode image is read
        // from it.
        showThumbnail(getIntent().getBundleExtra("key_bundle"));


        // Premium users get the ad view removed from the layout (GONE); everyone else gets a
        // banner request.
        if (adHelper.isPremium()) {
            hideAdView();
        } else {
            loadBannerAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Only the toolbar's up arrow is handled here, closing the screen like back; other items
        // go to the superclass.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();

        return true;
    }

    private void hideAdView() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    private void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }



    /**
     * Logs "scan_result_button" with the button name as "type".
     */
    private void logResultButtonEvent(String id) {
        if (analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", id);
        analytics.logEvent("scan_result_button", bundle);
    }

    /**
     * Logs "scan_code" with the detected format; called once by whichever parser recognizes the
     * raw text.
     */
    private void logScanEvent(String id) {
        if (analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", id);
        analytics.logEvent("scan_code", bundle);
    }

    /**
     * Undoes backslash escaping in field values: "a\:b\;c" becomes "a:b;c". The patterns are
     * regexes, so each doubled escape matches one literal backslash.
     */
    private String unescapeField(String field) {
        field = field.replaceAll("\\\\:", ":");
        field = field.replaceAll("\\\\;", ";");
        return field;
    }

    /**
     * A later call replaces the stored value, so the last call before a tap decides what the
     * action uses.
     */
    private void showUrlButton(String url) {
        browseUrlButton.setVisibility(View.VISIBLE);
        this.url = url;
    }

    private void showPhoneButton(String phoneNumber) {
        dialCallButton.setVisibility(View.VISIBLE);
        this.phoneNumber = phoneNumber;
    }

    private void showEmailButton(String emailAddress, String emailSubject, String emailBody) {
        sendMailButton.setVisibility(View.VISIBLE);
        this.emailAddress = emailAddress;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
    }

    private void showMapButton(String query) {
        mapButton.setVisibility(View.VISIBLE);
        geoQuery = query;
    }

    /**
     * Writes phoneNumber, the same field showPhoneButton fills, so sendSms and dialPhone read one
     * shared number.
     */
    private void showSmsButton(String number, String body) {
        sendSmsButton.setVisibility(View.VISIBLE);
        this.phoneNumber = number;
        this.smsBody = body;
    }

    private void buildEmailDisplay() {
        displayContent = mailTo;

        if (!subject.equals("")) {
            displayContent += "\n" + subject;
        }

        if (!body.equals("")) {
            displayContent += "\n" + body;
        }
    }

    /**
     * Every button gets this activity as its listener; onClick tells them apart by view id.
     */
    private void bindButtons() {
        copyButton = findViewById(R.id.act_copy);
        copyButton.setOnClickListener(this);

        browseUrlButton = findViewById(R.id.act_browse_url);
        browseUrlButton.setOnClickListener(this);

        sendMailButton = findViewById(R.id.act_send_mail);
        sendMailButton.setOnClickListener(this);

        dialCallButton = findViewById(R.id.act_dial_call);
        dialCallButton.setOnClickListener(this);

        sendSmsButton = findViewById(R.id.act_send_sms);
        sendSmsButton.setOnClickListener(this);

        shareButton = findViewById(R.id.act_share);
        shareButton.setOnClickListener(this);

        mapButton = findViewById(R.id.act_map);
        mapButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        timestampMillis = intent.getLongExtra("key_timestamp", 0);
        // getSerializableExtra returns null when the extra is missing, and showResultType then
        // falls through to plain text.
        resultType = (ParsedResultType) intent.getSerializableExtra("key_type");
        rawText = intent.getStringExtra("key_raw_text");
        displayResult = intent.getStringExtra("key_display_result");
        displayContent = displayResult;
    }

    private void showDisplayText() {
        displayTextView.setText(displayContent);
    }

    /**
     * Decodes the JPEG bytes under "key_barcode_bitmap" and copies them into a mutable ARGB_8888
     * bitmap; with no bytes the thumbnail is left as it is.
     */
    private void showThumbnail(Bundle extras) {
        byte[] jpegBytes = extras.getByteArray("key_barcode_bitmap");

        if (jpegBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, null);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            thumbnail.setImageBitmap(bitmap);
        }
    }

    /**
     * Short date and time in the device locale; a missing timestamp of 0 shows the epoch instant
     * in local time.
     */
    private void showTimestamp() {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT);

        String text = dateFormat.format(new Date(timestampMillis));
        timestampText.setText(text);
    }

    /**
     * setSupportActionBar must come first so that getSupportActionBar returns this toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
            ab.setTitle(R.string.activity_label_scan_result);
        }
    }

    /**
     * Sets the icon and label for the type, then runs its parser; any type not listed, including
     * null, is treated as text.
     */
    private void showResultType() {
        if (resultType == ParsedResultType.WIFI) {
            typeIcon.setImageResource(R.drawable.round_wifi_white_48dp);
            typeText.setText(R.string.content_type_wifi);
            parseWifi();
        } else if (resultType == ParsedResultType.SMS) {
            typeIcon.setImageResource(R.drawable.round_sms_white_48dp);
            typeText.setText(R.string.content_type_sms);
            parseSms();
        } else if (resultType == ParsedResultType.URI) {
            typeIcon.setImageResource(R.drawable.round_link_white_48dp);
            typeText.setText(R.string.content_type_url);
            parseUrl();
        } else if (resultType == ParsedResultType.EMAIL_ADDRESS) {
            typeIcon.setImageResource(R.drawable.round_email_white_48dp);
            typeText.setText(R.string.content_type_email);
            parseEmail();
        } else if (resultType == ParsedResultType.TEL) {
            typeIcon.setImageResource(R.drawable.round_phone_white_48dp);
            typeText.setText(R.string.content_type_phone);
            parsePhone();
        } else if (resultType == ParsedResultType.GEO) {
            typeIcon.setImageResource(R.drawable.round_location_on_white_48dp);
            typeText.setText(R.string.content_type_geolocation);
            parseGeo();
        } else if (resultType == ParsedResultType.ADDRESSBOOK) {
            typeIcon.setImageResource(R.drawable.round_person_white_48dp);
            typeText.setText(R.string.content_type_contact);
            parseContact();
        } else {
            typeIcon.setImageResource(R.drawable.round_text_fields_white_48dp);
            typeText.setText(R.string.content_type_text);
            parseText();
        }
    }

    private void bindViews() {
        typeIcon = findViewById(R.id.type_icon);
        typeText = findViewById(R.id.type_text);
        timestampText = findViewById(R.id.timestampe);

        displayTextView = findViewById(R.id.display_content);
        // Lets long results scroll inside the text view.
        displayTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        thumbnail = findViewById(R.id.thumbnail);
    }

    /**
     * Any exception thrown by startActivity is swallowed, so a link no app can open does nothing.
     */
    private void openUrl() {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(i);
        } catch (Exception e) {
            // Not found
        }
    }

    /**
     * Copies displayContent with the clip label "QRCodeGenerator" and confirms with a toast.
     */
    private void copyToClipboard() {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("QRCodeGenerator", displayContent);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * ACTION_DIAL only fills in the dialer and the user still places the call; "123" becomes
     * "tel:123".
     */
    private void dialPhone() {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phoneNumber));

        startIfHandled(i);
    }

    /**
     * With no app for the intent, for example no dialer on a tablet, nothing happens.
     */
    private void startIfHandled(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Not found
        }
    }

    private void openMap() {
        // geoQuery is inserted as it is, for example "48.85,2.35" gives "...&center=48.85,2.35".
        String uriString = String.format("https://www.google.com/maps/@?api=1&map_action=map&center=%s", geoQuery);
        Uri gmmIntentUri = Uri.parse(uriString);
        startIfHandled(new Intent(Intent.ACTION_VIEW, gmmIntentUri));

    }

    /**
     * EXTRA_EMAIL takes an array, so the single address is wrapped; the chooser lists apps for
     * "message/rfc822".
     */
    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * The "smsto:" URI plus the "sms_body" extra pre-fill both the number and the text in the
     * messaging app.
     */
    private void sendSms() {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        startIfHandled(intent);
    }

    /**
     * Shares displayContent as plain text through a system chooser.
     */
    private void shareResult() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, displayContent);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Sharing");
        startActivity(shareIntent);
    }

    /**
     * Other ADDRESSBOOK text keeps the intent's display text and shows no buttons.
     */
    private void parseContact() {
        if (rawText.startsWith("MECARD:")) {
            logScanEvent("mecard");
            parseMecard();
        } else if (rawText.startsWith("BEGIN:VCARD")) {
            logScanEvent("vcard");
            parseVcard();
        }
    }

    private void parseMecard() {
        String mecard = rawText.substring(7);
        String[] parts = mecard.split(";");

        for (String part: parts) {
            String[] tokens = part.split(":", 2);

            if (tokens.length != 2) {
                continue;
            }

            String key = tokens[0];
            String value = tokens[1];

            if (key.equals("N")) {
                contactName = value;
            } else if (key.equals("ORG")) {
                organization = value;
            } else if (key.equals("URL")) {
                contactUrl = value;
            } else if (key.equals("EMAIL")) {
                contactEmail = value;
            } else if (key.equals("TEL")) {
                contactPhone = value;
            } else if (key.equals("ADR")) {
                contactAddress = value;
            }

            // Rebuilt after every field, so the final text reflects all fields read, always
            // starting with the name even when it is empty; "MECARD:N:Ann;TEL:123;;" gives
            // "Ann\n123" and a dial button for "123".
            displayContent = contactName;

            if (!organization.equals("")) {
                displayContent += "\n" + organization;
            }

            if (!contactUrl.equals("")) {
                displayContent += "\n" + contactUrl;
                showUrlButton(contactUrl);
            }

            if (!contactEmail.equals("")) {
                displayContent += "\n" + contactEmail;
                showEmailButton(contactEmail, "", "");
            }

            if (!contactPhone.equals("")) {
                displayContent += "\n" + contactPhone;
                showPhoneButton(contactPhone);
            }

            if (!contactAddress.equals("")) {
                displayContent += "\n" + contactAddress;
            }
        }
    }

    /**
     * substring(12) drops "BEGIN:VCARD" and the one character after it; lines split on "\n" or
     * "\r\n". Keys must match these exact prefixes and cases, and any other line is ignored.
     */
    private void parseVcard() {
        String vcard = rawText.substring(12);
        String[] parts = vcard.split("\r?\n");

        for (String part: parts) {
            if (part.startsWith("FN:")) {
                contactName = part.substring(3);
            } else if (part.startsWith("TEL:")) {
                contactPhone = part.substring(4);
            } else if (part.startsWith("TEL;CELL:")) {
                cellPhone = part.substring(9);
            } else if (part.startsWith("TEL;CELL;VOICE:")) {
                cellPhone = part.substring(15);
            } else if (part.startsWith("TEL;WORK:")) {
                workPhone = part.substring(9);
            } else if (part.startsWith("TEL;WORK;VOICE:")) {
                workPhone = part.substring(15);
            } else if (part.startsWith("TEL;TYPE=WORK:") ||
                       part.startsWith("TEL;TYPE=work:")) {
                otherPhone = part.substring(14);
            } else if (part.startsWith("TEL;TYPE=WORK,VOICE:")) {
                otherPhone = part.substring(20);
            } else if (part.startsWith("TEL;TYPE=CELL:") ||
                       part.startsWith("TEL;TYPE=cell:")) {
                otherPhone = part.substring(14);
            } else if (part.startsWith("TEL;HOME:")) {
                homePhone = part.substring(9);
            } else if (part.startsWith("URL:")) {
                contactUrl = part.substring(4);
            } else if (part.startsWith("URL;WORK:")) {
                workUrl = part.substring(9);
            } else if (part.startsWith("EMAIL:")) {
                contactEmail = part.substring(6);
            } else if (part.startsWith("EMAIL;WORK;INTERNET:")) {
                workEmail = part.substring(20);
            } else if (part.startsWith("EMAIL;TYPE=INTERNET:")) {
                internetEmail = part.substring(20);
            } else if (part.startsWith("EMAIL;TYPE=WORK:")) {
                internetEmail = part.substring(16);
            } else if (part.startsWith("EMAIL;PREF;INTERNET:")) {
                preferredEmail = part.substring(20);
            } else if (part.startsWith("GEO:")) {
                geoCoordinates = part.substring(4);
            }
        }

        // The whole raw vCard is displayed; the parsed fields only choose which buttons appear.
        displayContent = rawText;

        // One number feeds the dial button: the first non-empty one in the order plain, cell,
        // work, home, other.
        if (!contactPhone.equals("")) {
            showPhoneButton(contactPhone);
        } else if (!cellPhone.equals("")) {
            showPhoneButton(cellPhone);
        } else if (!workPhone.equals("")) {
            showPhoneButton(workPhone);
        } else if (!homePhone.equals("")) {
            showPhoneButton(homePhone);
        } else if (!otherPhone.equals("")) {
            showPhoneButton(otherPhone);
        }

        if (!contactUrl.equals("")) {
            showUrlButton(contactUrl);
        } else if (!workUrl.equals("")) {
            showUrlButton(workUrl);
        }

        // Address order is plain, preferred, work, then internet, which "EMAIL;TYPE=WORK:" also
        // fills.
        if (!contactEmail.equals("")) {
            showEmailButton(contactEmail, "", "");
        } else if (!preferredEmail.equals("")) {
            showEmailButton(preferredEmail, "", "");
        } else if (!workEmail.equals("")) {
            showEmailButton(workEmail, "", "");
        } else if (!internetEmail.equals("")) {
            showEmailButton(internetEmail, "", "");
        }

        if (!geoCoordinates.equals("")) {
            showMapButton(geoCoordinates);
        }
    }

    /**
     * Other EMAIL_ADDRESS text keeps the intent's display text and shows no mail button.
     */
    private void parseEmail() {
        if (rawText.startsWith("MATMSG:")) {
            logScanEvent("mail_matmsg");
            parseMatmsg();
        } else if (rawText.startsWith("mailto:")) {
            logScanEvent("mail");
            parseMailto();
        }
    }

    private void parseMatmsg() {
        String matmsg = rawText.substring(7);
        String[] tokens = matmsg.split("(?<!\\\\);");

        for (String token: tokens) {
            int colonPos = token.indexOf(":");
            if (colonPos <= 0) {
                continue;
            }
            String key = token.substring(0, colonPos);
            String value = unescapeField(token.substring(colonPos + 1));
            if (key.equals("TO")) {
                mailTo = value;
            } else if (key.equals("SUB")) {
                subject = value;
            } else if (key.equals("BODY")) {
                body = value;
            }

            // Rebuilt after each token, so the final display includes every TO, SUB and BODY value
            // read.
            buildEmailDisplay();
        }

        // Shown even when no TO key was found, in which case the address is empty.
        showEmailButton(mailTo, subject, body);
    }

    /**
     * The text after "mailto:" is percent-decoded before splitting, so "%20" becomes a space.
     */
    private void parseMailto() {
        mailtoRaw = rawText.substring(7);
        String mailtoDecoded = Uri.decode(mailtoRaw);
        int questionMarkIndex = mailtoDecoded.indexOf('?');

        if (questionMarkIndex <= 0) {
            mailTo = mailtoDecoded;
            displayContent = mailtoDecoded;
        } else {
            mailTo = mailtoDecoded.substring(0, questionMarkIndex);

            String queryString = mailtoDecoded.substring(questionMarkIndex + 1,
                mailtoDecoded.length());
            String[] parts = queryString.split("&");

            for (String part : parts) {
                int equalSignIndex = part.indexOf('=');

                // Parameters with no "=" or an empty name are skipped.
                if (equalSignIndex <= 0) {
                    continue;
                }

                // Keys are lowercased, so "?Subject=Hi" stores the subject "Hi".
                String key = part.substring(0, equalSignIndex).toLowerCase();
                String value = part.substring(equalSignIndex + 1, part.length());

                if (key.equals("body")) {
                    body = value;
                } else if (key.equals("subject")) {
                    subject = value;
                } else if (key.equals("cc")) {
                    cc = value;
                } else if (key.equals("bcc")) {
                    bcc = value;
                }
            }

            buildEmailDisplay();
        }

        showEmailButton(mailTo, subject, body);
    }

    /**
     * Accepts only a lower- or upper-case "geo:" prefix; the rest is shown and used as the map
     * center, so "geo:48.85,2.35" gives "48.85,2.35".
     */
    private void parseGeo() {
        if (rawText.startsWith("geo:") || rawText.startsWith("GEO:")) {
            logScanEvent("geo");
        } else {
            return;
        }

        geoUri = rawText.substring(4);
        displayContent = geoUri;
        showMapButton(geoUri);
    }

    /**
     * TEL results ignore rawText and use the display text as both the number and the display.
     */
    private void parsePhone() {
        logScanEvent("phone");
        smsNumber = displayResult;
        displayContent = smsNumber;

        showPhoneButton(smsNumber);
    }

    private void parseSms() {
        if (rawText.startsWith("smsto:") || rawText.startsWith("SMSTO:")) {
            logScanEvent("sms");
        } else {
            return;
        }

        // Splitting on the first two colons means that "SMSTO:123:hi:there" gives the number "123"
        // and the message "hi:there". With fewer than three parts, no SMS button is shown.
        String[] parts = rawText.split(":", 3);

        if (parts.length < 3) {
            return;
        }

        smsNumber = parts[1];
        message = "";
        for (int i = 2; i < parts.length; i++) {
            message += parts[i];
        }

        displayContent = smsNumber + "\n" + message;
        showSmsButton(smsNumber, message);
    }

    /**
     * Plain text and unknown types show the display text unchanged, leaving only copy and share as
     * actions.
     */
    private void parseText() {
        logScanEvent("text");
        message = displayResult;
        displayContent = message;
    }

    private void parseUrl() {
        if (rawText.startsWith("MEBKM:TITLE:")) {
            logScanEvent("url_mebkm");
            String mebkm = rawText.substring(12);
            String[] parts = mebkm.split(";");

            if (parts.length != 2) {
                return;
            }

            bookmarkTitle = parts[0];
            bookmarkUrl = parts[1].substring(4);
            displayContent = bookmarkTitle + "\n" + bookmarkUrl;
        } else {
            logScanEvent("url");
            bookmarkUrl = displayResult;
            displayContent = bookmarkUrl;
        }

        // An empty link, for example from empty display text, shows no browse button.
        if (!bookmarkUrl.equals("")) {
            showUrlButton(bookmarkUrl);
        }
    }

    private void parseWifi() {
        if (rawText.startsWith("WIFI:")) {
            logScanEvent("wifi");
        } else {
            return;
        }

        // Strips "WIFI:". For example "WIFI:S:Net;T:WPA;P:pw;;" gives the SSID "Net", the type
        // "WPA" and the password "pw". An escaped "\;" stays inside its value.
        String wifi = rawText.substring(5);
        String[] parts = wifi.split("(?<!\\\\);");

        for (String part: parts) {
            int colonPos = part.indexOf(":");
            if (colonPos <= 0) {
                continue;
            }
            String key = part.substring(0, colonPos);
            String value = unescapeField(part.substring(colonPos + 1));
            if (key.equals("S")) {
                wifiSsid = value;
            } else if (key.equals("T")) {
                wifiType = value;
            } else if (key.equals("P")) {
                wifiPassword = value;
            }
        }

        // The SSID is shown alone unless a type was read; then the password and type follow on
        // separate lines, for example "Net\npw\nWPA".
        displayContent = wifiSsid;

        if (!wifiType.isEmpty()) {
            displayContent += "\n" + wifiPassword;
            displayContent += "\n" + wifiType;
        }
    }
}
