/*
 * Runs one web-service request per incoming intent on the IntentService worker thread, one intent
 * at a time. It reads an integer "action" and an optional ResultReceiver from the intent and
 * checks for a connected network. It then works out the user identity, builds a Retrofit
 * RestAdapter and SekorAPI proxy, and picks the BaseRestAdapter subclass matching the action. That
 * adapter's sendAction makes the call, and its return code and bundle become the reply. Retrofit
 * failures are turned into SekorWSConsts return codes, and the receiver gets the code plus a
 * bundle carrying "resultMethod" and "resultCode".
 */
package com.solraria.car.control.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.tools.CalculateConstants;
import com.solraria.car.control.webcommunication.actions.AskForEndBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.BaseRestAdapter;
import com.solraria.car.control.webcommunication.actions.CustomerRestAdapter;
import com.solraria.car.control.webcommunication.actions.DeleteBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.EndBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetFreeVehicleRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetJockeyKeyRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetNextBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetParkingRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetSecureTimeRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetServerPublicKeyRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetTempKeyRestAdapter;
import com.solraria.car.control.webcommunication.actions.GetVisualStateCarRestAdapter;
import com.solraria.car.control.webcommunication.actions.IsStartedBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.NewBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.RegisterUserRestAdapter;
import com.solraria.car.control.webcommunication.actions.SendStateCarRestAdapter;
import com.solraria.car.control.webcommunication.actions.SendSynthesisRestAdapter;
import com.solraria.car.control.webcommunication.actions.SendUserPublicKeyRestAdapter;
import com.solraria.car.control.webcommunication.actions.SendVisualStateCarRestAdapter;
import com.solraria.car.control.webcommunication.actions.ShareCarKeyRestAdapter;
import com.solraria.car.control.webcommunication.actions.StartBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.TokensRestAdapter;
import com.solraria.car.control.webcommunication.actions.UpdateBookingRestAdapter;
import com.solraria.car.control.webcommunication.actions.data.RestObject;
import com.solraria.car.control.webcommunication.interfaces.SekorAPI;
import com.solraria.car.control.webcommunication.tools.AuthenticationWSConti;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

import unnamed.AppLogger;

/**
 * Rest service (using Retrofit) to perform synchronous requests to the WS
 */
public class SekorWSService extends IntentService implements SekorWSConsts {

    //Log
    private static final String TAG = "SekorWSService";

    /**
     * Default constructor (named as IntentService)
     */
    public SekorWSService() {
        // The name passed to IntentService names its worker thread, so it also tags that thread in
        // thread dumps.
        super(TAG);
    }


    /**
     * Runs on the worker thread, so the blocking Retrofit calls made through the adapters are
     * allowed here. returnCode starts as RETURNCODE_UNKNOWNERROR and keeps that value for any path
     * that neither runs an adapter nor hits an error branch.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //init log
        AppLogger.log(Log.VERBOSE, TAG, "onHandleIntent() New request");

        //init return
        int returnCode = SekorWSConsts.RETURNCODE_UNKNOWNERROR;

        //get networkinfo
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        //get callback object
        ResultReceiver receiver = intent.getParcelableExtra("receiverWS");
        // A missing "action" extra reads as 0, which is then matched against the METHOD_ constants
        // like any other value.
        int action = intent.getIntExtra("action", 0);
        Bundle bundle = new Bundle();
        // Put into the bundle before dispatch because each adapter is built with this same bundle.
        // When no adapter runs, this bundle is the one sent back, so the caller still learns which
        // method the reply belongs to.
        bundle.putString("resultMethod", CalculateConstants.getWSResultMethod(action));

        //if network available
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {


            // An explicit "login" extra takes priority; null and "" both count as absent.
            String user = intent.getStringExtra("login");

            //no login given: use the app UUID, then the device ID
            if (user == null || user.equals("")) {
                // A blank UUID falls through to the device ID.
                user = SekorManager.getInstance().getUUID(getApplicationContext());

                // Second fallback: only when the stored UUID is also null or empty does the
                // telephony device ID become the user.
                if (user == null || user.equals("")) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    user = telephonyManager.getDeviceId();
                }
            }

            //authentication on WebService
            String hashedUser = AuthenticationWSConti.authentToWS(user);

            //Init
            // Requests and replies carry credentials and keys, so they are logged in debug builds only.
            RestAdapter.LogLevel logLevel = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;

            //Create REST Adapter
            RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(logLevel)
                    .setClient(new OkClient())
                    .setEndpoint(SekorManager.MOBILE_WS_URL)
                    .build();

            //Create REST service
            SekorAPI service = restAdapter.create(SekorAPI.class);

            //Out
            BaseRestAdapter customerAdapter = null;

            //Treatment
            try {

                //Switch over the action
                switch (action) {
                    // Every case builds its adapter from the application context, the original
                    // intent and the shared bundle. The request itself is only sent later through
                    // sendAction.
                    case SekorWSConsts.METHOD_GETCUSTOMERINFO:
                        customerAdapter = new CustomerRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_GETFREEVEHICLES:
                        customerAdapter = new GetFreeVehicleRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_GETNEXTBOOKING:
                        customerAdapter = new GetNextBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_NEWBOOKING:
                        customerAdapter = new NewBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_UPDATEBOOKING:
                        customerAdapter = new UpdateBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_DELETEBOOKING:
                        customerAdapter = new DeleteBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_STARTBOOKING:
                        customerAdapter = new StartBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_ASKFORENDBOOKING:
                        customerAdapter = new AskForEndBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_ISSTARTEDBOOKING:
                        customerAdapter = new IsStartedBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_ENDBOOKING:
                        customerAdapter = new EndBookingRestAdapter(getApplicationContext(), intent, bundle);
                        break;


                    case SekorWSConsts.METHOD_GETPARKINGS:
                        customerAdapter = new GetParkingRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_SENDCARREPORT:
                        customerAdapter = new SendStateCarRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_SENDSYNTHESIS:
                        customerAdapter = new SendSynthesisRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_REGISTERUSER:
                        customerAdapter = new RegisterUserRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_GETSERVERPUBLICKEY:
                        customerAdapter = new GetServerPublicKeyRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_SENDPHONEPUBLICKEY:
                        customerAdapter = new SendUserPublicKeyRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_SHARECARKEY:
                        customerAdapter = new ShareCarKeyRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_GETTEMPKEYS:
                        customerAdapter = new GetTempKeyRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_GETCARTOKENS:
                        customerAdapter = new TokensRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_GETJOCKEYKEYS:
                        customerAdapter = new GetJockeyKeyRestAdapter(getApplicationContext(), intent, bundle);
                        break;

                    case SekorWSConsts.METHOD_GETVISUALCARREPORT:
                        customerAdapter = new GetVisualStateCarRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_SENDVISUALCARREPORT:
                        customerAdapter = new SendVisualStateCarRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    case SekorWSConsts.METHOD_GETSECURETIME:
                        customerAdapter = new GetSecureTimeRestAdapter(getApplicationContext(), intent, bundle);
                        break;
                    // For these two actions customerAdapter stays null, so nothing is sent. The
                    // receiver then gets RETURNCODE_UNKNOWNERROR with the initial bundle.
                    case SekorWSConsts.METHOD_GETAVAILABILITIES:
                    case SekorWSConsts.METHOD_VALIDATERESETPIN:
                        //no adapter for these actions
                        break;
                    // An action matching no constant returns before the receiver is notified, so
                    // the caller gets no reply at all for it.
                    default:
                        Log.e(TAG, "onHandleIntent() Unknown method");
                        return;
                }

                //execute the adapter
                if (customerAdapter != null) {
                    // The adapter gets the API proxy, the raw user string and the value returned
                    // by authentToWS. It performs the synchronous call, so a RetrofitError thrown
                    // inside it lands in the catch below.
                    customerAdapter.sendAction(service, user, hashedUser);

                    //get result
                    returnCode = customerAdapter.getReturnCode();
                    // On success the adapter's bundle replaces the local one, so "resultCode" is
                    // added to whatever bundle the adapter returns.
                    bundle = customerAdapter.getReturnBundle();
                }

            } catch (RetrofitError error) {
                // Reached only when sendAction threw, which means an adapter was chosen for this
                // action.
                AppLogger.log(Log.ERROR, TAG, "onHandleIntent() RetrofitError: " + error.getLocalizedMessage());
                // The adapter is given an empty RestObject before onFailed, so its failure
                // handling works on a fresh object rather than on a partial reply.
                customerAdapter.setRestObject(new RestObject());
                customerAdapter.onFailed();

                // A response exists when the server answered with an HTTP status. Its absence
                // means the request never got a reply.
                if (error.getResponse() != null) {
                    AppLogger.log(Log.ERROR, TAG, "onHandleIntent() RetrofitError Status:" + error.getResponse().getStatus() + ", reason: " + error.getResponse().getReason());

                    // Status mapping: 401 gives RETURNCODE_AUTHENTEXCEPTION and 400 gives
                    // RETURNCODE_MISSINGFIELD. A network-kind error gives RETURNCODE_NOCONNECTION,
                    // and any other status, such as 500 or 404, gives RETURNCODE_HTTPCONTIERROR.
                    if (error.getResponse().getStatus() == 401) {
                        returnCode = SekorWSConsts.RETURNCODE_AUTHENTEXCEPTION;
                    } else if (error.getResponse().getStatus() == 400) {
                        returnCode = SekorWSConsts.RETURNCODE_MISSINGFIELD;
                    } else if (error.isNetworkError()) {
                        returnCode = SekorWSConsts.RETURNCODE_NOCONNECTION;
                    } else {
                        returnCode = SekorWSConsts.RETURNCODE_HTTPCONTIERROR;
                    }
                } else {
                    // Without a response, for example after an I/O failure or timeout, the result
                    // is reported as no connection.
                    AppLogger.log(Log.ERROR, TAG, "onHandleIntent() No connection ??");
                    returnCode = SekorWSConsts.RETURNCODE_NOCONNECTION;
                }
            }
        } else {
            // With no active connected network, no user lookup or request happens. The reply
            // carries only "resultMethod" and the code set here.
            AppLogger.log(Log.ERROR, TAG, "onHandleIntent() No connection available");
            returnCode = SekorWSConsts.RETURNCODE_NOCONNECTION;
        }

        //treatment finished
        bundle.putString("resultCode", CalculateConstants.getWSResultCode(returnCode));
        // Sending the reply is optional: without a "receiverWS" extra the request still runs, but
        // its result is not delivered to anyone.
        if (receiver != null) {
            receiver.send(returnCode, bundle);
        }
        AppLogger.log(Log.VERBOSE, TAG, "onHandleIntent() Request done");
    }


    /**
     * Adds only a log line. IntentService stops the service itself once its queue of intents is
     * empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log(Log.VERBOSE, TAG, "onDestroy() Service will be destroyed");
    }

    /**
     * Delegates unchanged, so IntentService still queues the intent for onHandleIntent and keeps
     * its own restart policy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
