/*
 * Shows a form for adding an account and submits it to the "memberAddDownline" web service method.
 * onCreate builds the form and wires two listeners. A focus listener on the username field shows
 * or hides the password section and adds or removes the M00423 spinner entry. A spinner listener
 * toggles the credit-limit and rebate sections. The submit handler chooses the required fields
 * from the selected entry, the credit setting and the password section's visibility, checks them
 * with validateEditText, and only then sends the request; each service callback clears
 * isProcessing and dismisses the loading dialog before showing a message.
 */
package com.valrador.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrador.R;
import com.valrador.model.CurlResponse;
import com.valrador.util.CurlWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * application, isProcessing, callWebservice and the dialog helpers are not declared here, so they
 * come from BaseActivity; isProcessing is shared state that the submit handler sets and every
 * callback clears.
 */
public class AddNewDownlineActivity extends BaseActivity {

    /**
     * Used only as the log tag for the service responses.
     */
    private String mClassName = getClass().getSimpleName();
    private EditText phoneUsername;
    private EditText name;
    private EditText password;
    private EditText confirmPassword;
    private EditText creditLimit;
    private EditText rebate;
    private Spinner accountType;
    /**
     * Created after the focus listener is registered but before that listener can fire, so the
     * listener's notifyDataSetChanged calls always find it set.
     */
    private ArrayAdapter<String> accountTypeAdapter;
    /**
     * Backs the spinner adapter directly, so each add or remove must be followed by
     * notifyDataSetChanged. Index 0 holds the M00104 entry, which submit treats as no choice
     * because it requires a position above 0.
     */
    private List<String> accountTypeArrayList = new ArrayList<String>();
    /**
     * Kept as a field because both the focus listener and the submit handler read or change its
     * visibility.
     */
    private LinearLayout passwordSection;
    /**
     * Kept as a field so submit can reset its highlight and re-highlight it when no account type
     * is chosen.
     */
    private LinearLayout accountTypeBox;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // activity_standard supplies the toolbar, tab layout, container and the R.id.layout root
        // that setupUI walks at the end of onCreate.
        setContentView( R.layout.activity_standard );

        //init
        AppBarLayout appBarLayout = ( AppBarLayout )findViewById( R.id.toolbar_layout );
        Toolbar toolbar = ( Toolbar )findViewById( R.id.toolbar );
        TabLayout tabLayout = ( TabLayout )findViewById( R.id.tab_layout );

        setSupportActionBar( toolbar );
        // The shared layout has tabs, but this screen has no tabs, so the tab layout is hidden.
        tabLayout.setVisibility( View.GONE );

        //enable back button at toolbar
        getSupportActionBar().setTitle( application.getLanguageTranslation( "M00131" ) );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setHomeAsUpIndicator( R.drawable.ic_action_back );

        //disable translucent status bar
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        }

        FrameLayout container = ( FrameLayout )findViewById( R.id.container );

        // Inflated with no parent. It is attached to the container only at the end of onCreate,
        // after every listener is set.
        final View newDownlineView = LayoutInflater.from( this ).inflate( R.layout.layout_add_new_downline, null );

        final TextView phoneUsernameLabel = ( TextView )newDownlineView.findViewById( R.id.phone_username_label );
        phoneUsername = ( EditText )newDownlineView.findViewById( R.id.phone_username );
        final TextView nameLabel = ( TextView )newDownlineView.findViewById( R.id.name_label );
        name = ( EditText )newDownlineView.findViewById( R.id.name );
        passwordSection = ( LinearLayout )newDownlineView.findViewById( R.id.password_section );
        final TextView passwordLabel = ( TextView )newDownlineView.findViewById( R.id.password_label );
        password = ( EditText )newDownlineView.findViewById( R.id.password );
        final TextView confirmPasswordLabel = ( TextView )newDownlineView.findViewById( R.id.confirm_password_label );
        confirmPassword = ( EditText )newDownlineView.findViewById( R.id.confirm_password );
        accountTypeBox = ( LinearLayout )newDownlineView.findViewById( R.id.account_type_box );
        final TextView accountTypeLabel = ( TextView )newDownlineView.findViewById( R.id.account_type_label );
        accountType = ( Spinner )newDownlineView.findViewById( R.id.account_type );
        final LinearLayout creditLimitSection = ( LinearLayout )newDownlineView.findViewById( R.id.credit_limit_section );
        final TextView creditLimitLabel = ( TextView )newDownlineView.findViewById( R.id.credit_limit_label );
        creditLimit = ( EditText )newDownlineView.findViewById( R.id.credit_limit );
        final LinearLayout rebateSection = ( LinearLayout )newDownlineView.findViewById( R.id.rebate_section );
        final TextView rebateLabel = ( TextView )newDownlineView.findViewById( R.id.rebate_label );
        rebate = ( EditText )newDownlineView.findViewById( R.id.rebate );
        Button submitButton = ( Button )newDownlineView.findViewById( R.id.submit_button );

        //set text
        phoneUsernameLabel.setText( application.getLanguageTranslation( "M00201" ) + "*" );
        nameLabel.setText( application.getLanguageTranslation( "M00200" ) + "*" );
        passwordLabel.setText( application.getLanguageTranslation( "M00106" ) + "*" );
        confirmPasswordLabel.setText( application.getLanguageTranslation( "M00431" ) + "*" );
        accountTypeLabel.setText( application.getLanguageTranslation( "M00202" ) + "*" );
        creditLimitLabel.setText( application.getLanguageTranslation( "M00203" ) + "*" );
        rebateLabel.setText( application.getLanguageTranslation( "M00278" ) + "*" );
        submitButton.setText( application.getLanguageTranslation( "M00209" ) );

        // Only the exact string "prepaid" hides the credit-limit section; any other value shows
        // it. The spinner listener applies the same rule again on each selection.
        if ( application.getCreditSetting().equals( "prepaid" ) ) {
            creditLimitSection.setVisibility( View.GONE );
        } else {
            creditLimitSection.setVisibility( View.VISIBLE );
        }

        //username onFocusChangeListener
        phoneUsername.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                // Acts only when focus leaves the field, so typing does not flicker the sections.
                // The whole final text is judged at once.
                if ( !hasFocus ) {
                    // isNumeric is true only for a non-empty string of digits. For example,
                    // "60123" hides the password section, while "abc1", "12.5", "+60" or an empty
                    // field show it.
                    if ( !StringUtils.isNumeric( phoneUsername.getText().toString() ) ) {
                        passwordSection.setVisibility( View.VISIBLE );

                        // The contains check stops repeated focus losses from adding a second
                        // copy. add appends the entry, so it returns to index 3 after the other
                        // three.
                        if ( !accountTypeArrayList.contains( application.getLanguageTranslation( "M00423" ) ) ) {
                            accountTypeArrayList.add( application.getLanguageTranslation( "M00423" ) );
                        }

                        // Needed so the spinner redraws after the backing list changes.
                        accountTypeAdapter.notifyDataSetChanged();
                    } else {
                        passwordSection.setVisibility( View.GONE );
                        // Clearing both password fields means a hidden section later sends an
                        // empty password and cannot fail the match check.
                        password.setText( "" );
                        confirmPassword.setText( "" );

                        // remove(Object) drops the first equal entry and does nothing if it is
                        // already gone, so repeated numeric entries are harmless.
                        accountTypeArrayList.remove( application.getLanguageTranslation( "M00423" ) );
                        accountTypeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //account type spinner
        accountTypeArrayList.add( application.getLanguageTranslation( "M00104" ) );
        accountTypeArrayList.add( application.getLanguageTranslation( "M00421" ) );
        accountTypeArrayList.add( application.getLanguageTranslation( "M00422" ) );
        accountTypeArrayList.add( application.getLanguageTranslation( "M00423" ) );
        // ArrayAdapter keeps this same list object, which is why the focus listener edits
        // accountTypeArrayList and then notifies the adapter.
        accountTypeAdapter = new ArrayAdapter<String>( this, R.layout.spinner_item, accountTypeArrayList );
        accountTypeAdapter.setDropDownViewResource( R.layout.spinner_dropdown_item );
        accountType.setAdapter( accountTypeAdapter );
        accountType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> adapterView, View view, int i, long l ) {
                // The match is on the translated text, not the position, so it still works after
                // the entry has been removed and re-added. Choosing M00423 hides both sections and
                // empties them, so the request then sends an empty commission and credit limit.
                if ( accountType.getSelectedItem().equals( application.getLanguageTranslation( "M00423" ) ) ) {
                    creditLimitSection.setVisibility( View.GONE );
                    rebateSection.setVisibility( View.GONE );

                    creditLimit.setText( "" );
                    rebate.setText( "" );
                } else {
                    // The credit-limit section is restored by the same "prepaid" rule used at
                    // startup. The rebate section is always shown for the other entries.
                    if ( application.getCreditSetting().equals( "prepaid" ) ) {
                        creditLimitSection.setVisibility( View.GONE );
                    } else {
                        creditLimitSection.setVisibility( View.VISIBLE );
                    }

                    rebateSection.setVisibility( View.VISIBLE );

                    // Both branches empty the two fields, so every selection, including the first
                    // one made by the next setSelection, discards earlier input.
                    creditLimit.setText( "" );
                    rebate.setText( "" );
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> adapterView ) {

            }
        });
        // Starts on the placeholder, so the user must pick another entry before submit can pass
        // the position check.
        accountType.setSelection( 0 );

        //submit button
        submitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Closes the keyboard first so the dialogs shown below are not covered.
                hideSoftKeyboard();

                // isProcessing is set just before the request and cleared in each callback, so
                // taps while a request is running do nothing.
                if ( !isProcessing ) {
                    // Clears any earlier highlight on the spinner box; it is set again below if
                    // the type is still unchosen.
                    accountTypeBox.setBackgroundResource( R.drawable.text_box );

                    //validate: required fields filled and account type chosen; proceed: also passwords match
                    boolean validate = false;
                    boolean proceed = false;

                    // Required fields by case: M00423 needs name and username; otherwise prepaid
                    // adds rebate; otherwise credit limit and rebate are added. Each case also
                    // adds the two password fields when that section is visible. For example,
                    // postpaid, M00421 and a visible password section give six fields.
                    if ( accountType.getSelectedItem().equals( application.getLanguageTranslation( "M00423" ) ) ) {
                        if ( passwordSection.getVisibility() == View.VISIBLE ) {
                            // validateEditText is called before the position test, so every empty
                            // field is highlighted even when the account type is also missing.
                            validate = ( validateEditText( new EditText[] { name, phoneUsername, password, confirmPassword } ) && accountType.getSelectedItemPosition() > 0 );
                            // The match is exact and case-sensitive, so "abc" and "abc " count as
                            // different.
                            proceed = ( validate && password.getText().toString().equals( confirmPassword.getText().toString() ) );
                        } else {
                            validate = ( validateEditText( new EditText[] { name, phoneUsername } ) && accountType.getSelectedItemPosition() > 0 );
                            proceed = validate;
                        }

                    } else {
                        // Under "prepaid" the credit-limit field is hidden, so it is left out of
                        // the required list.
                        if ( application.getCreditSetting().equals( "prepaid" ) ) {
                            if ( passwordSection.getVisibility() == View.VISIBLE ) {
                                validate = ( validateEditText( new EditText[] { name, phoneUsername, password, confirmPassword, rebate } ) && accountType.getSelectedItemPosition() > 0 );
                                proceed = ( validate && password.getText().toString().equals( confirmPassword.getText().toString() ) );
                            } else {
                                validate = ( validateEditText( new EditText[] { name, phoneUsername, rebate } ) && accountType.getSelectedItemPosition() > 0 );
                                proceed = validate;
                            }
                        } else {
                            if ( passwordSection.getVisibility() == View.VISIBLE ) {
                                validate = ( validateEditText( new EditText[] { name, phoneUsername, password, confirmPassword, creditLimit, rebate } ) && accountType.getSelectedItemPosition() > 0 );
                                proceed = ( validate && password.getText().toString().equals( confirmPassword.getText().toString() ) );
                            } else {
                                validate = ( validateEditText( new EditText[] { name, phoneUsername, creditLimit, rebate } ) && accountType.getSelectedItemPosition() > 0 );
                                proceed = validate;
                            }
                        }
                    }

                    // proceed is only true when validate is also true, so the else branch below
                    // can tell a missing field from a password mismatch.
                    if ( proceed ) {
                        // Set before the loading dialog and the request, so a second tap cannot
                        // send a duplicate.
                        isProcessing = true;
                        String webServiceMethodName = "memberAddDownline";

                        displayLoadingDialog();

                        Map<String, Object> inputMap = new HashMap<String, Object>();

                        inputMap.put( "name", name.getText().toString() );
                        inputMap.put( "username", phoneUsername.getText().toString() );
                        inputMap.put( "email", "" );
                        // Sends the displayed translation of the chosen entry, not its index.
                        inputMap.put( "role", accountType.getSelectedItem().toString() );
                        inputMap.put( "commission", rebate.getText().toString() );

                        // Only the exact value "postpaid" adds creditLimit. Under "prepaid" the
                        // field is hidden and left out of the map.
                        if ( application.getCreditSetting().equals( "postpaid" ) ) {
                            inputMap.put( "creditLimit", creditLimit.getText().toString() );
                        }

                        // Always present in the map. It is empty when the password section was
                        // hidden, because the focus listener cleared both fields.
                        inputMap.put( "password", password.getText().toString() );
                        inputMap.put( "uplineType", application.getUserType() );
                        inputMap.put( "countryID", "" );

                        // The four callbacks below are the only paths that reset isProcessing and
                        // dismiss the loading dialog.
                        callWebservice( application.getWebserviceUrl(), webServiceMethodName, inputMap, new CurlWebService.CurlWebServiceListener() {
                            @Override
                            public void onTaskCompleted( CurlResponse curlResponse ) {
                                Log.i( mClassName, "memberAddDownline (Status) => " + curlResponse.getStatus() );
                                Log.i( mClassName, "memberAddDownline (Code) => " + curlResponse.getCode() );
                                Log.i( mClassName, "memberAddDownline (Message) => " + curlResponse.getMessage() );
                                Log.i( mClassName, "memberAddDownline (Data) => " + curlResponse.getData() );

                                try {
                                    // If the data is not JSON object text, the JSONException is
                                    // caught and the result handling below still runs. A
                                    // non-numeric creditLimit throws inside the try, so
                                    // creditBalance is then skipped.
                                    JSONObject jsonObject = new JSONObject( curlResponse.getData() );

                                    if ( jsonObject.has( "creditLimit" ) ) {
                                        application.setCreditLimit( jsonObject.getDouble( "creditLimit" ) );
                                    }

                                    if ( jsonObject.has( "creditBalance" ) ) {
                                        application.setCreditBalance( jsonObject.getDouble( "creditBalance" ) );
                                    }
                                } catch ( JSONException e ) {
                                    e.printStackTrace();
                                }

                                // The result is set before the dialog, so the calling screen sees
                                // RESULT_OK when finish runs.
                                Intent returnIntent = new Intent();
                                setResult( Activity.RESULT_OK, returnIntent );

                                // Cleared before the message appears. If finish never runs, the
                                // form can still be submitted again.
                                isProcessing = false;
                                dismissLoadingDialog();

                                displayCommonDialog( curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        dialog.cancel();
                                        // The screen closes only when the dialog button is
                                        // pressed, not when the response arrives.
                                        finish();
                                    }
                                } );
                            }

                            @Override
                            public void onTaskError( CurlResponse curlResponse ) {
                                // Unlike the success path, the data is not logged here, though it
                                // is still parsed for the credit figures.
                                Log.i( mClassName, "memberAddDownline (Status) => " + curlResponse.getStatus() );
                                Log.i( mClassName, "memberAddDownline (Code) => " + curlResponse.getCode() );
                                Log.i( mClassName, "memberAddDownline (Message) => " + curlResponse.getMessage() );

                                try {
                                    JSONObject jsonObject = new JSONObject( curlResponse.getData() );

                                    if ( jsonObject.has( "creditLimit" ) ) {
                                        application.setCreditLimit( jsonObject.getDouble( "creditLimit" ) );
                                    }

                                    if ( jsonObject.has( "creditBalance" ) ) {
                                        application.setCreditBalance( jsonObject.getDouble( "creditBalance" ) );
                                    }
                                } catch ( JSONException e ) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // The code is compared as the string "3". Only that code resets
                                // the application data and returns to login when the dialog button
                                // is pressed.
                                if ( curlResponse.getCode().equals( "3" ) ) {
                                    displayCommonDialog( curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick( DialogInterface dialogInterface, int i ) {
                                            application.resetData();
                                            goToLogin();
                                        }
                                    });
                                } else {
                                    // For any other error the form stays open with its input kept,
                                    // so the user can correct it and resubmit.
                                    displayCommonDialog( curlResponse.getMessage(), null );
                                }
                            }

                            @Override
                            public void onConnectionError( CurlResponse curlResponse ) {
                                // No response body is read here; the state is reset and the shared
                                // connection dialog is shown.
                                isProcessing = false;
                                dismissLoadingDialog();
                                connectErrorDialog();
                            }

                            @Override
                            public void onLatestVersionAvailable( CurlResponse curlResponse ) {
                                Log.i( mClassName, "memberAddDownline (Status) => " + curlResponse.getStatus() );
                                Log.i( mClassName, "memberAddDownline (Code) => " + curlResponse.getCode() );
                                Log.i( mClassName, "memberAddDownline (Message) => " + curlResponse.getMessage() );

                                String downloadLink = "";

                                try {
                                    JSONObject jsonObject = new JSONObject( curlResponse.getData() );
                                    // optString returns the default "" when "link" is missing, so
                                    // downloadLink is never null here.
                                    downloadLink = jsonObject.optString( "link", "" );

                                    if ( jsonObject.has( "creditLimit" ) ) {
                                        application.setCreditLimit( jsonObject.getDouble( "creditLimit" ) );
                                    }

                                    if ( jsonObject.has( "creditBalance" ) ) {
                                        application.setCreditBalance( jsonObject.getDouble( "creditBalance" ) );
                                    }
                                } catch ( JSONException e ) {
                                    e.printStackTrace();
                                }

                                isProcessing = false;
                                dismissLoadingDialog();

                                // True only when a non-empty link was found. Otherwise the message
                                // is shown with no action.
                                if ( downloadLink != null && !downloadLink.equals( "" ) ) {
                                    final String finalDownloadLink = downloadLink;

                                    displayCommonDialog( curlResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick( DialogInterface dialog, int which ) {
                                            // startActivity throws if no installed app can open
                                            // the URI. The catch keeps that from crashing the
                                            // screen.
                                            try {
                                                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( finalDownloadLink ) );
                                                startActivity( intent );
                                            } catch ( Exception e ) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    displayCommonDialog( curlResponse.getMessage(), null );
                                }
                            }
                        });
                    } else {
                        // This is reached either because a field is empty or no type is chosen, or
                        // because both passed and the passwords differ.
                        if ( !validate ) {
                            // getSelectedItemPosition returns -1 when nothing is selected, so this
                            // test covers both that case and the placeholder at 0.
                            if ( accountType.getSelectedItemPosition() <= 0 ) {
                                accountTypeBox.setBackgroundResource( R.drawable.highlight_text_box );
                            }

                            displayCustomDialog( R.drawable.alert_big, application.getLanguageTranslation( "M00541" ), application.getLanguageTranslation( "E00230" ), application.getLanguageTranslation( "M00624" ), null, null, null );
                        } else {
                            // Both password boxes stay highlighted until validateEditText checks
                            // them again and finds them non-empty.
                            password.setBackgroundResource( R.drawable.highlight_text_box );
                            confirmPassword.setBackgroundResource( R.drawable.highlight_text_box );
                            displayCustomDialog( R.drawable.alert_big, application.getLanguageTranslation( "M00541" ), "The password doesn't matched with confirm password.", application.getLanguageTranslation( "M00624" ), null, null, null );
                        }
                    }
                }
            }
        });

        //insert view into container
        container.removeAllViews();
        container.addView( newDownlineView );

        // Called after the form is attached, so the walk from the root reaches every field and
        // button in the form.
        setupUI( findViewById( R.id.layout ) );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The menu title is replaced with a translation, because the menu resource text is not
        // used as shown.
        getMenuInflater().inflate( R.menu.activity_new_downline, menu );
        MenuItem info = menu.findItem( R.id.info );
        info.setTitle( application.getLanguageTranslation( "M00194" ) );

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Returning true marks the tap as handled, so the base class does not act on it as well.
        if ( item.getItemId() == R.id.info ) {
            displayNewDownlineInfoDialog();
            return true;
        }

        // Handle your other action bar items...
        return super.onOptionsItemSelected( item );
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through the same path as the hardware back button.
        onBackPressed();
        
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks the view tree from the given root. Every view that is not an EditText gets a touch
     * listener that closes the keyboard, and a ViewGroup both gets the listener and has its
     * children visited. setOnTouchListener replaces any touch listener a view already had.
     */
    public void setupUI( View view ) {
        //Set up touch listener for non-text box views to hide keyboard
        if ( !( view instanceof EditText ) ) {
            view.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    hideSoftKeyboard();
                    v.clearFocus();

                    // Returning false leaves the touch unhandled, so buttons and the spinner still
                    // react normally after the keyboard closes.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion
        if ( view instanceof ViewGroup ) {
            for ( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ ) {
                View innerView = ( ( ViewGroup ) view ).getChildAt( i );

                setupUI( innerView );
            }
        }
    }

    public void hideSoftKeyboard() {	//Hide keyboard
        // getCurrentFocus is null when no view has focus, and then nothing is done.
        View view = this.getCurrentFocus();
        InputMethodManager imm = ( InputMethodManager )getSystemService( Activity.INPUT_METHOD_SERVICE );

        if ( view != null ) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly on screen.
            imm.hideSoftInputFromWindow( view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
            // Dropping focus stops the keyboard from reopening on the same field. It also fires
            // the username focus listener when that field was the focused one.
            view.clearFocus();
        }
    }

    /**
     * Checks every field without stopping at the first empty one. Each empty field is highlighted
     * and each filled one gets the plain box back. For example, name "" and username "a"
     * highlights only name and returns false. An empty array returns true. Spaces count as filled,
     * since only length zero fails.
     */
    public boolean validateEditText( EditText[] editTexts ) {
        boolean validate = true;

        for ( int x = 0; x < editTexts.length; x++ ) {
            EditText editText = editTexts[x];

            if ( editText.getText().toString().isEmpty() ) {
                editText.setBackgroundResource( R.drawable.highlight_text_box );
                validate = false;
            } else {
                editText.setBackgroundResource( R.drawable.text_box );
            }
        }

        return validate;
    }

    public void displayNewDownlineInfoDialog() {
        // A new dialog is built each time the info item is tapped. Nothing keeps it after it is
        // cancelled.
        final Dialog newDownlineInfoDialog = new Dialog( this );
        newDownlineInfoDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        newDownlineInfoDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        newDownlineInfoDialog.setContentView( R.layout.dialog_add_new_downline_info );

        final TextView newDownlineLabel = ( TextView )newDownlineInfoDialog.findViewById( R.id.new_downline_label );
        final TextView phoneUsernameTitle = ( TextView )newDownlineInfoDialog.findViewById( R.id.phone_username_title );
        final TextView phoneUsernameDescription = ( TextView )newDownlineInfoDialog.findViewById( R.id.phone_username_description );
        final TextView nameTitle = ( TextView )newDownlineInfoDialog.findViewById( R.id.name_title );
        final TextView nameDescription = ( TextView )newDownlineInfoDialog.findViewById( R.id.name_description );
        final TextView accountTypeTitle = ( TextView )newDownlineInfoDialog.findViewById( R.id.account_type_title );
        final TextView agentDescription = ( TextView )newDownlineInfoDialog.findViewById( R.id.agent_description );
        final TextView memberDescription = ( TextView )newDownlineInfoDialog.findViewById( R.id.member_description );
        final TextView subAccountDescription = ( TextView )newDownlineInfoDialog.findViewById( R.id.sub_account_description );
        final TextView rebateTitle = ( TextView )newDownlineInfoDialog.findViewById( R.id.rebate_title );
        final TextView rebateDescription = ( TextView )newDownlineInfoDialog.findViewById( R.id.rebate_description );
        final Button okButton = ( Button )newDownlineInfoDialog.findViewById( R.id.ok_button );

        newDownlineLabel.setText( application.getLanguageTranslation( "M00131" ) );
        phoneUsernameTitle.setText( application.getLanguageTranslation( "M00201" ) );
        phoneUsernameDescription.setText( application.getLanguageTranslation( "M00418" ) );
        nameTitle.setText( application.getLanguageTranslation( "M00200" ) );
        nameDescription.setText( application.getLanguageTranslation( "M00417" ) );
        accountTypeTitle.setText( application.getLanguageTranslation( "M00202" ) );
        // Each account-type line pairs an entry's label with its description text, separated by ":
        // ".
        agentDescription.setText( application.getLanguageTranslation( "M00421" ) + ": " + application.getLanguageTranslation( "M00424" ) );
        memberDescription.setText( application.getLanguageTranslation( "M00422" ) + ": " + application.getLanguageTranslation( "M00425" ) );
        subAccountDescription.setText( application.getLanguageTranslation( "M00423" ) + ": " + application.getLanguageTranslation( "M00426" ) );
        rebateTitle.setText( application.getLanguageTranslation( "M00278" ) );
        rebateDescription.setText( application.getLanguageTranslation( "M00427" ) );
        okButton.setText( application.getLanguageTranslation( "M00624" ) );

        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Cancelling is the only way this dialog's own button closes it.
                newDownlineInfoDialog.cancel();
            }
        });

        newDownlineInfoDialog.show();
    }

}
