/*
 * Signs a user in with a phone number and an SMS code through Firebase Authentication. A user
 * whose uid is already saved in the "uuid" preferences goes straight to Homepage. Otherwise the
 * start button validates the name and the 10-character number, prefixes +91, and checkWallet reads
 * that number's "Wallet" entry over the Firebase REST interface with Volley. A new number gets a
 * zero-point Offers record waiting to be written, while a known number must match its stored name;
 * in both cases phone verification starts. The code sent by SMS is then checked, and
 * signInWithPhoneAuthCredential saves uid, name and phone, writes the waiting wallet record and
 * opens Homepage.
 */
package com.cs.sid.caretaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cs.sid.caretaker.Model.Offers;
import com.cs.sid.caretaker.common.Common;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = LoginPage.class.getSimpleName();
    FirebaseDatabase database;
    ProgressDialog dialog;
    TextView textname,term;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    SharedPreferences walletpreferences;
    SharedPreferences.Editor walleteditor;
    /**
     * Points at the "Wallet/" node; its string form is the node's full URL, which onClick extends
     * into the REST address for checkWallet.
     */
    DatabaseReference wallet;
    String userUid;
    /**
     * Non-null only for a number that has no wallet entry yet; sign-in writes it under
     * Wallet/<phone> and then skips it for known numbers.
     */
    Offers offers;
    Context context;

    /**
     * Starting points given to a newly registered number.
     */
    String curwallet = "0";


    //// This two string below variable are used to store and fatch the phone number and user name
    String  phone ,name;
    String points;

    //// these string variable are used to invoke the api
    String  walletUrl;
    RequestQueue rQueue;
    private FirebaseAuth mAuth;

    private boolean mVerificationInProgress = false;

    /**
     * Filled in by onCodeSent, which also makes the verify button visible.
     */
    private String verificationid;
    String enteredPhone;
    private EditText username;

    private EditText phoneNumberField;
    private EditText smsCodeVerificationField;
    private Button startVerficationButton;
    private Button verifyPhoneButton;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private PhoneAuthProvider.ForceResendingToken mResendToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);



        username = findViewById(R.id.user_name);

        textname = findViewById(R.id.app_name);
        term = findViewById(R.id.termss);
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/ARDESTINE.ttf");
        textname.setTypeface(typeface);

        preferences = getSharedPreferences("uuid", Context.MODE_PRIVATE);
        editor = preferences.edit();

        walletpreferences = getSharedPreferences("wallet", Context.MODE_PRIVATE);
        walleteditor = walletpreferences.edit();
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LoginPage.this)
                        .setMessage(R.string.terms)
                        .setCancelable(true)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();

            }
        });
        database = FirebaseDatabase.getInstance();
        wallet = database.getReference("Wallet/");

        userUid = preferences.getString("uid","");

        // A saved uid means the user signed in before, so the login form and Firebase Auth are
        // never set up.
        if(!userUid.isEmpty()) {

            Intent homepage = new Intent(LoginPage.this, Homepage.class);
            startActivity(homepage);
            finish();
            return;
        }

        mAuth = FirebaseAuth.getInstance();
        // Assign fields
        phoneNumberField = findViewById(R.id.phone_number_edt);
        smsCodeVerificationField = findViewById(R.id.sms_code_edt);
        startVerficationButton = findViewById(R.id.start_auth_button);
        verifyPhoneButton = findViewById(R.id.verify_auth_button);
        // Assign click listeners
        startVerficationButton.setOnClickListener(this);
        verifyPhoneButton.setOnClickListener(this);
        // One progress dialog shared by the REST check, code sending and sign-in; each callback
        // dismisses it.
        dialog=new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Built in onStart, so the callbacks exist before any button click can start verification.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Called when Firebase verifies the number without the user typing a code (instant
                // or auto-retrieved SMS), so sign-in happens directly.
                dialog.dismiss();
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                dialog.dismiss();
                Toast.makeText(LoginPage.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(verificationId, forceResendingToken);

                smsCodeVerificationField.setVisibility(View.VISIBLE);
                verifyPhoneButton.setVisibility(View.VISIBLE);
                dialog.dismiss();
                // Kept so that a manually typed code can be paired with this verification id.
                verificationid = verificationId;

            }
        };

    }



    private void startPhoneNumberVerification(String phoneNumber) {
        // Waits up to 60 seconds for automatic SMS retrieval; passing the activity scopes the
        // callbacks to it, so they are detached when the activity stops.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // A wrong code is not detected here; it shows up as
        // FirebaseAuthInvalidCredentialsException in the sign-in result.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        dialog.dismiss();
        signInWithPhoneAuthCredential(credential);
    }

    /**
     *  sign in with phone authentication credential by firebase
     * @param credential
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

            @Override

            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    // The uid and phone come from the signed-in Firebase user, so the stored phone
                    // is the verified number, in the +91 form that was entered.
                    final String uid = task.getResult().getUser().getUid();
                    name = username.getText().toString();
                    phone = task.getResult().getUser().getPhoneNumber();
                    editor.putString("uid", uid);
                    editor.putString("name", name);
                    editor.putString("phone", phone);
                    editor.commit();
                    // Only a number seen as new by checkWallet has a pending Offers object to
                    // store.
                    if (offers != null) {

                        wallet.child(phone).setValue(offers);

                    }
                    dialog.dismiss();

                    Intent homepageintent = new Intent(getApplicationContext(), Homepage.class);
                    // Homepage reads the name and phone from preferences, not from this extra.
                    homepageintent.putExtra("phonename",phone);
                    startActivity(homepageintent);
                } else {
                    // Sign in failed, display a message and update the UI
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    // Only an invalid code gives on-screen feedback; other failures are only
                    // logged.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        dialog.dismiss();
                        smsCodeVerificationField.setError("Invalid code.");
                    }
                }
            }
        });
    }
    /**
     * this method to validate the number and user name entered by the user in phone_number_edt edit text
     * @return
     */
    private boolean validatePhoneNumberAndCode() {

        // The length is checked on the raw input without the "+91" prefix, so exactly ten
        // characters are required.
        String phoneNum = "+91"+phoneNumberField.getText().toString();

        int phonelength = phoneNumberField.getText().length();
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNumberField.setError("Invalid phone number.");
            return false;
        }
        else if(phonelength != 10 ){
            phoneNumberField.setError("Invalid phone number.");
            return false;
        }
        else if(username.getText().toString().isEmpty()){
            username.setError("Enter User name");
            return false;
        }
        return true;
    }

    /**
     * this method to validate the the entered sms code by the user in sms_code_edt edit text
     * @return
     */
    private boolean validateSMSCode(){
        String smsCode = smsCodeVerificationField.getText().toString();
        // Only checks that a code was entered; whether it is right is left to Firebase.
        if (TextUtils.isEmpty(smsCode)) {
            smsCodeVerificationField.setError("Enter verification Code.");
            return false;
        }
        return true;
    }
    /**
     * A method to check the field when it is click by the user.
     * all fields are checked by the validation rules.
     * AND
     * button are click by the user
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_auth_button:
                if (!validatePhoneNumberAndCode()) {
                    return;
                }
                else{
                    // The number is read again here; the same +91 value is used for both the
                    // wallet lookup and phone verification.
                    enteredPhone = "+91"+phoneNumberField.getText().toString();
                    name = username.getText().toString();
                    // Appending ".json" to the node URL makes a REST address that returns that
                    // node as JSON, or the text null when it does not exist.
                    walletUrl = wallet.child(enteredPhone) + ".json";
                    checkWallet();
                }
                break;
            case R.id.verify_auth_button:
                if (!validateSMSCode()) {
                    return;
                }
                else {
                    dialog.show();

                    verifyPhoneNumberWithCode(verificationid, smsCodeVerificationField.getText().toString());
                }
                break;
        }
    }
    /**
     * this method use to chek the data user enterd when it is registrating with the help os this data stored in firebase.
     * this method reads the wallet of the entered number from firebase. a new number is verified first and then its number, user name
     * and wallet point are added to firebase data base; a stored number must match the user name entered
     */
    private void checkWallet() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, walletUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // A null body means there is no wallet entry, so the number is treated as a new
                // registration with zero points.
                if (response.equals("null")) {
                    Common.points = curwallet;

                    // the new number's wallet is stored once the number is verified
                    offers = new Offers(name, curwallet, enteredPhone);
                    dialog.setMessage("Validating....Please wait!!");
                    dialog.show();
                    startPhoneNumberVerification(enteredPhone);
                } else {

                    try {
                        JSONObject obj = new JSONObject(response);

                        // For a known number the entered name must exactly match the stored one
                        // (case-sensitive); otherwise a toast is shown and no SMS is sent.
                        if (!obj.getString("name").equals(name)) {
                            Toast.makeText(LoginPage.this, "invalid user name", Toast.LENGTH_SHORT).show();
                        } else if (obj.getString("name").equals(name)) {
                            offers = null;
                            dialog.setMessage("Validating....Please wait!!");
                            dialog.show();
                            startPhoneNumberVerification(enteredPhone);

                            // The stored points are copied into Common.points, which Homepage
                            // saves under "point" at logout.
                            points = obj.getString("point");
                            Common.points = points;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                System.out.println("" + volleyError);
                Toast.makeText(LoginPage.this, "Please check your connection", Toast.LENGTH_SHORT).show();
            }
        });

        // The Volley queue is created once and reused on later start-button presses.
        if (rQueue == null) {
            rQueue = Volley.newRequestQueue(LoginPage.this);
        }
        rQueue.add(stringRequest);
    }


    @Override
    public void onBackPressed() {
        {
            // Sends the user to the device home screen without finishing this activity.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }
}
