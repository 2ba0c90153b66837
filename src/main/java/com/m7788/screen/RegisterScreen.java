/*
 * Shows a registration form with an account field and two password fields, adds itself to
 * LogoutUtil's shared instance, and wires two buttons: the left one closes the screen and the
 * right one runs checkData. checkData trims each field and reports the first empty one with a
 * short toast.
 */
package com.m7788.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tool.utils.DataUtil;
import com.tool.utils.LogoutUtil;

public class RegisterScreen extends Activity implements View.OnClickListener {
	
	private EditText et_account;	
	private EditText et_pass;
	private EditText et_pass2;
	private Button btn_return,btn_right;
	String sex;
	String account;	
	String pass;
	String pass2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_screen);	
		LogoutUtil.getInstance().addActivity(this);		
		initView();
	}	

	private void initView() {
		et_account = (EditText)this.findViewById(R.id.rs_et_name);		
		et_pass = (EditText)this.findViewById(R.id.rs_et_pass);
		et_pass2 = (EditText)this.findViewById(R.id.rs_et_pass2);
		btn_return = (Button) this.findViewById(R.id.rs_btn_left);	
		btn_return.setOnClickListener(this);
		btn_right = (Button) this.findViewById(R.id.rs_btn_right);	
		btn_right.setOnClickListener(this);
		
		
	}
	/**
	 * Fields are checked in this order: account, first password, second password. The first empty
	 * field stops the check and returns false, so a blank account hides blank passwords.
	 * Whitespace-only input counts as empty because of trim. The trimmed values stay in the
	 * account, pass and pass2 fields.
	 */
	private boolean checkData(){
		
		account = et_account.getText().toString().trim();				
		pass = et_pass.getText().toString().trim();
		pass2 = et_pass2.getText().toString().trim();
				
		if(account == null||account.length() == 0){
			DataUtil.showShortToast(getApplicationContext(),"请输入用户名");
			return false;
		}
				
		
		
		if(pass == null||pass.length() == 0){
			DataUtil.showShortToast(getApplicationContext(),"请输入第一层密码");
			return false;
		}
		
		
		if(pass2 == null||pass2.length() == 0){
			DataUtil.showShortToast(getApplicationContext(),"请输入第二层密码");
			return false;
		}
		
		return true;
	}
	
	

	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.rs_btn_left:
			finish();
			break;
		case R.id.rs_btn_right:
			checkData();
			
			break;
		}
	}
}
