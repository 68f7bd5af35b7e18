/*
 * Drives a dialog window built from the pure_dialog layout. Callers set a title, message, custom
 * view and up to three buttons; installContent() then puts the layout into the window and shows or
 * hides each panel to match. PureParams collects the same settings, and apply() pushes the ones
 * that are set onto a controller. Each click goes through one shared listener, which sends the
 * button's stored Message and then posts a dismiss message to a ButtonHandler. When the button
 * message came from a listener, both messages go to that same handler, so the listener runs before
 * the dismiss. Most setters must run before installContent(); only setTitle(CharSequence) and
 * setMessage also update the views afterwards.
 */
package sg.com.velnelio.mystorage.android.cloud.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import sg.com.velnelio.mystorage.android.R;

public class PureController {
    private final Context mContext;
    private final DialogInterface mDialogInterface;
    private final Window mWindow;

    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;

    private int mAlertDialogLayout;

    private View mCustomTitleView;

    private Button mButtonPositive;
    private CharSequence mButtonPositiveText;
    private Message mButtonPositiveMessage;
    private Button mButtonNegative;
    private CharSequence mButtonNegativeText;
    private Message mButtonNegativeMessage;
    private Button mButtonNeutral;
    private CharSequence mButtonNeutralText;
    private Message mButtonNeutralMessage;

    private boolean mCenterSingleButton;

    private TextView mTitleView;
    private TextView mMessageView;

    private boolean mTitleDividerShown;
    private boolean mButtonDividerShown;

    private Handler mHandler;

    /**
     * Message.obtain sends a copy, so the stored button message can be reused on every click; a
     * Message that has been sent can't be sent again. The dismiss is posted even when the clicked
     * button has no message.
     */
    View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                    .sendToTarget();
        }
    };

    /**
     * The parameters for the controller.
     */
    public static class PureParams {
        public final Context mContext;
        public final LayoutInflater mInflater;

        public CharSequence mTitle;

        public CharSequence mMessage;

        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mPositiveButtonText;

        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNegativeButtonText;

        public DialogInterface.OnClickListener mNeutralButtonListener;
        public CharSequence mNeutralButtonText;

        public boolean mCancelable;

        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;

        public View mView;

        public View mCustomTitleView;

        public boolean mTitleDividerShown;

        public boolean mButtonDividerShown;

        public DialogInterface.OnClickListener mOnClickListener;

        public PureParams(Context context) {
            mContext = context;
            mCancelable = true;

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Only non-null or true settings are pushed, so apply never clears a value the controller
         * already holds. Each button gets its listener with a null Message, so setButton wraps the
         * listener in a handler message.
         */
        public void apply(PureController dialog) {
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }

            // If both a title and a custom title are set, setupTitle() shows the custom view and
            // hides the text title.
            if (mCustomTitleView != null) {
                dialog.setCustomTitle(mCustomTitleView);
            }

            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }

            if (mView != null) {
                dialog.setView(mView);
            }

            if (mTitleDividerShown) {
                dialog.setTitleDividerShown(true);
            }

            if (mButtonDividerShown) {
                dialog.setButtonDividerShown(true);
            }

            if (mPositiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                        mPositiveButtonListener, null);
            }

            if (mNegativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener, null);
            }

            if (mNeutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener, null);
            }
        }
    }

    /**
     * The implicit Handler() constructor binds this handler to the looper of the thread that
     * creates the controller. The dialog is held through a WeakReference, so if it has been
     * collected the listener receives null.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // For button messages obj is the listener stored by setButton; for the dismiss message
            // obj is the dialog itself. MSG_DISMISS_DIALOG is 1, while the DialogInterface button
            // constants are negative, so the two kinds of message don't clash.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    public PureController(Context context, DialogInterface dialogInterface, Window window) {
        mContext = context;
        mDialogInterface = dialogInterface;
        mWindow = window;
        mHandler = new ButtonHandler(dialogInterface);
        mAlertDialogLayout = R.layout.pure_dialog;
        // Centring a lone button is switched on by a boolean resource, so it can differ by
        // configuration.
        mCenterSingleButton = context.getResources().getBoolean(R.bool.pure_dialog_center_single_button);
    }

    /**
     * This is a depth-first search over the view tree, visiting children from last to first. It
     * returns true as soon as any view reports that it is a text editor.
     */
    private static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup)v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (canTextInput(v)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This reads the visibility of all three buttons, so setupButtons must have looked them up and
     * set their visibility first. For example, if only the positive button has text, the count is
     * 1 and the result is true whenever the resource flag is set.
     */
    private boolean shouldCenterSingleButton(Context context) {
		if (!mCenterSingleButton) return false;
		
        int numButtons = 0;
        if (mButtonPositive.getVisibility() == View.VISIBLE) {
            numButtons++;
        }
        if (mButtonNegative.getVisibility() == View.VISIBLE) {
            numButtons++;
        }
        if (mButtonNeutral.getVisibility() == View.VISIBLE) {
            numButtons++;
        }
        return numButtons == 1;
    }

    /**
     * Installs the content and initializes the fields for the pure.
     */
    public void installContent() {
        /* We use a custom title so never request a window title */
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);

        // FLAG_ALT_FOCUSABLE_IM changes how the window works with the input method. It is left off
        // only when the custom view holds a text editor, so that the keyboard can reach that
        // editor.
        if (mView == null || !canTextInput(mView)) {
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // requestFeature must come before setContentView, which otherwise throws. setupView looks
        // views up by id, so the layout has to be in place first.
        mWindow.setContentView(mAlertDialogLayout);
        setupView();
    }

    public void setTitle(int resId) {
        // This only stores the text; unlike setTitle(CharSequence), it doesn't update a title view
        // that already exists.
        mTitle = mContext.getText(resId);
    }
    
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * Set the view to display in that dialog.
     */
    public void setView(View view) {
        mView = view;
    }

    /**
     * Sets a click listener or a message to be sent when the button is clicked.
     * You only need to pass one of {@code listener} or {@code msg}.
     *
     * @param whichButton Which button, can be one of
     *            {@link DialogInterface#BUTTON_POSITIVE},
     *            {@link DialogInterface#BUTTON_NEGATIVE}, or
     *            {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text The text to display in the button.
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     * @param msg The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener, Message msg) {

        // An explicit msg takes precedence. Otherwise the listener is wrapped in a handler message
        // whose what is the button id and whose obj is the listener, which ButtonHandler unpacks.
        // If both are null, clicking that button only dismisses.
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralMessage = msg;
                break;

            default:
                // Any id other than the three button constants throws.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setTitleDividerShown(boolean show) {
    	mTitleDividerShown = show;
    }

    public void setButtonDividerShown(boolean show) {
    	mButtonDividerShown = show;
    }

    private void setupView() {

        // The titleContainer, bottomPanel, contentPanel and message views are used without null
        // checks, so the layout must provide them; the dividers and spacers are checked before
        // use.
        boolean hasButtons = setupButtons();

        LinearLayout titleContainer =
                (LinearLayout) mWindow.findViewById(R.id.titleContainer);

        boolean hasTitle = setupTitle(titleContainer);

        View buttonPanel = mWindow.findViewById(R.id.bottomPanel);
        if (!hasButtons) {
        	buttonPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = (FrameLayout) mWindow.findViewById(R.id.contentPanel);

        mMessageView = (TextView) mWindow.findViewById(R.id.message);
        // A custom view takes precedence over the message: when both are set, the message view is
        // hidden and the message never appears.
        if (mView != null) {
            // Add the custom content to the pure.
            customPanel.addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMessageView.setVisibility(View.GONE);
        } else if (mMessage != null) {
        	// Show the message in the pure.
        	mMessageView.setText(mMessage);
        } else {
        	// There is no content... hide the content panel.
            mMessageView.setVisibility(View.GONE);
        }

        if (!hasTitle) {
        	// We have not title... hide the top panel.
        	titleContainer.setVisibility(View.GONE);
        }

        // The title divider is shown when there is a title, or when it was explicitly requested
        // even without one.
        if (hasTitle || mTitleDividerShown) {
        	// Display the divider between the title and the rest of the pure.
	        View divider = mWindow.findViewById(R.id.titleDivider);
	        if (divider != null) {
	        	divider.setVisibility(View.VISIBLE);
	        }
        }

        if (mButtonDividerShown) {
        	// Display divider between buttons and content.
            View divider = mWindow.findViewById(R.id.buttonDivider);
            if (divider != null) {
            	divider.setVisibility(View.VISIBLE);
            }
        }

        setBackground();
    }

    private void setBackground() {

    }

    private boolean setupTitle(LinearLayout titleContainer) {
        boolean hasTitle = true;

        mTitleView = (TextView) mWindow.findViewById(R.id.pure_title);
        // The custom title is inserted at index 0, ahead of the container's existing children. The
        // text title view is hidden, but hasTitle stays true.
        if (mCustomTitleView != null) {
            LinearLayout.LayoutParams topPanelLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTitleView.setVisibility(View.GONE);
            titleContainer.addView(mCustomTitleView, 0, topPanelLayoutParams);
        } else if (mTitle != null) {
        	// Display the custom title in the top panel.
        	mTitleView.setText(mTitle);
        } else {
        	// No title to display.
        	hasTitle = false;
        }

        return hasTitle;
    }

    private boolean setupButtons() {
        boolean hasButtons = false;
        mButtonPositive = (Button) mWindow.findViewById(R.id.button_positive);
		// Every button gets the shared click listener whether or not it is shown.
		// TextUtils.isEmpty treats null and empty text alike, so a button with a listener but no
		// text stays hidden.
		mButtonPositive.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonPositiveText)) {
        	mButtonPositive.setVisibility(View.GONE);
        } else {
        	// Display the custom text and click listener in the button.
        	mButtonPositive.setText(mButtonPositiveText);
        	mButtonPositive.setVisibility(View.VISIBLE);
            hasButtons = true;
        }

        mButtonNegative = (Button) mWindow.findViewById(R.id.button_negative);
		mButtonNegative.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonNegativeText)) {
        	mButtonNegative.setVisibility(View.GONE);
        } else {
        	// Display the custom text and click listener in the button.
        	mButtonNegative.setText(mButtonNegativeText);
        	mButtonNegative.setVisibility(View.VISIBLE);
            hasButtons = true;
        }

        mButtonNeutral = (Button) mWindow.findViewById(R.id.button_neutral);
		mButtonNeutral.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mButtonNeutralText)) {
        	mButtonNeutral.setVisibility(View.GONE);
        } else {
        	// Display the custom text and click listener in the button.
        	mButtonNeutral.setText(mButtonNeutralText);
        	mButtonNeutral.setVisibility(View.VISIBLE);
            hasButtons = true;
        }

        if (shouldCenterSingleButton(mContext)) {
        	// Center the button by using spacers on each side
        	centerButton(true);
        } else {
        	// Don't center the button by using spacers on each side
        	centerButton(false);
        }
        return hasButtons;
    }

    /**
     * The spacers are shown only when centring. Clearing the container's padding then lets the two
     * spacers split the leftover width evenly.
     */
    private void centerButton(boolean centerButton) {
        View spacerLeft = mWindow.findViewById(R.id.leftSpacer);
    	if (spacerLeft != null) {
    		spacerLeft.setVisibility(centerButton ? View.VISIBLE : View.GONE);
    	}

        View spacerRight = mWindow.findViewById(R.id.rightSpacer);
    	if (spacerRight != null) {
    		spacerRight.setVisibility(centerButton ? View.VISIBLE : View.GONE);
    	}

    	if (centerButton) {
    		View buttonContainer = mWindow.findViewById(R.id.buttonContainer);
    		// Let the spacing on each side be the judge of leftover space
    		buttonContainer.setPadding(0, 0, 0, 0);
    	}
    }

    /**
     * Gets one of the buttons used in the pure.
     * <p>
     * If a button does not exist in the pure, null will be returned.
     *
     * @param whichButton one of {@link DialogInterface#BUTTON_POSITIVE},
     *            {@link DialogInterface#BUTTON_NEGATIVE}, or
     *            {@link DialogInterface#BUTTON_NEUTRAL}
     * @return The button from the pure, or null.
     */
    public Button getButton(int whichButton) {
        // The button fields are filled by setupButtons, so this returns null before
        // installContent() has run, and for any other id.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
        }
        return null;
    }


}
