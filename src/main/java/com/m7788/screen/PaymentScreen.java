/*
 * Handles a payment result delivered through the "orderId" and "payResult" intent extras, shows
 * the outcome as a toast and finishes inside onCreate. A result code of 1 also sets the pay-list
 * flag and starts PayResultAsyncTask, which reports the order to the server together with the
 * stored pay user id.
 */
package com.m7788.screen;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.HttpService;

public class PaymentScreen extends Activity {

	String partnerUserId;
	String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		partnerUserId = AppUtil.getRecord(this,Constant.PAY_USER_ID);
		orderid = getIntent().getStringExtra("orderId");
		String payResult = getIntent().getStringExtra("payResult");
		if (TextUtils.isEmpty(orderid) == false
				&& TextUtils.isEmpty(payResult) == false) {
			// Codes 0, 1 and 2 map to cancelled, success and failure; any other number leaves the
			// text empty in the toast.
			int payResultCode = Integer.parseInt(payResult);
			String payResultStr = "";
			switch (payResultCode) {
			case 0:
				payResultStr = "交易取消";
				break;
			case 1:
				payResultStr = "成功";
				AppUtil.saveRecord(this, Constant.PAY_LIST_URL_FLAG, "true");
				PayResultAsyncTask payResultAsyncTask = new PayResultAsyncTask();
				payResultAsyncTask.execute();
				
				break;
			case 2:
				payResultStr = "失败";
				break;
			}
			Toast.makeText(
					this,
					"订单号：" + orderid + "，支付结果：" + payResultStr,
					Toast.LENGTH_SHORT).show();
		}
		// Runs on every path, including missing extras; a started PayResultAsyncTask keeps running
		// after the activity finishes.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	private class PayResultAsyncTask  extends AsyncTask<Object, Object, Object>{
		
		

		@Override
		protected void onPostExecute(Object result) {
			if (result != null && result.toString().length() > 0) {
				String json = result.toString();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			HttpService.getInstance(getApplicationContext());
			// Uses the fields set in onCreate before the task was executed.
			return HttpService.sendPayResult(partnerUserId, orderid);
		}

	}
}
