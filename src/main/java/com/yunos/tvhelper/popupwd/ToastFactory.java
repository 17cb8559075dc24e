/*
 * Shows toasts through one shared Toast: a repeated call with the same context only swaps the
 * text, a new context builds a fresh Toast, and the show itself is posted to a Handler.
 */
package com.yunos.tvhelper.popupwd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastFactory {

    public static  void showToast(Context context , String message,int type){

        if(ToastFactory.context == context){
            toast.setText(message);
        }else{
            ToastFactory.context = context;
            // type is only used here, so with an unchanged context a new duration is ignored.
            toast = Toast.makeText(context, message, type);
        }
        mHandler.sendEmptyMessage(0);
    }

    private static Context context = null;
    private static Toast toast = null;

    private static Handler mHandler =  new Handler(){
          @Override
           public void handleMessage(Message msg) {
              super.handleMessage(msg);

              if(msg.what == 0){
                  showToastOnUi();
              }
          }
    };


    private static void showToastOnUi(){
        if(toast != null){
             toast.show();
        }
    }

}
