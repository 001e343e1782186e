/*
 * Responds to the connectivity-change broadcast by reading the Wi-Fi, mobile and active network
 * info and showing a Toast that says whether the internet is connected or disconnected. The
 * branches are checked in order, and any exception raised while reading the network state is
 * caught and logged.
 */
package com.ixneren.mom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class NetworkChangeReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // Any other action is ignored.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            try{
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getNetworkInfo returns null on a device without that network type; the
                // dereference below then throws, and the catch logs it without showing a toast.
                NetworkInfo wifiNetwork  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//wifi 사용하는 경우
                NetworkInfo mobileNetwork  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//mobile 사용하는 경우

                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                Log.i("Received", "mobileNetwork1 : " + mobileNetwork.getState().toString());
                Log.i("Received", "_wifi_network1 : " + wifiNetwork.getState().toString());
                // Example: Wi-Fi DISCONNECTED and mobile DISCONNECTED shows the disconnected
                // toast; Wi-Fi CONNECTED and mobile DISCONNECTED takes the next branch.
                if(wifiNetwork.getState() == NetworkInfo.State.DISCONNECTED && mobileNetwork.getState() == NetworkInfo.State.DISCONNECTED)
                {
                    Toast.makeText(context, "Internet Disconnected", Toast.LENGTH_LONG).show();
                    Log.i("Received", "Internet Disconnected ");
                }
                else if(mobileNetwork.getState() == NetworkInfo.State.DISCONNECTED && wifiNetwork.getState() == NetworkInfo.State.CONNECTED)
                {
                    Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
                    Log.i("Received", "Internet Connected ");
                }
                else if(wifiNetwork.getState() == NetworkInfo.State.CONNECTED  || mobileNetwork.getState() == NetworkInfo.State.CONNECTED)
                {
                    Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
                    Log.i("Received", "Internet Connected ");
                }
                else {
                    Log.i("Received", " what? ");
                    if( activeNetwork != null) {
                        Log.i("Received", "toString2 : " + activeNetwork.getType());
                        Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
                        Log.i("Received", "Internet Connected ");
                    }
                }
            }catch (Exception e){
                Log.i("Received", "error : " + e.getMessage());
            }
        }
    }
}
