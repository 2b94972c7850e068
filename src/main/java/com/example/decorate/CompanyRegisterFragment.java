/*
 * Company version of the contractor application. It keeps PersonalRegisterFragment's whole flow
 * but inflates a form with an extra company-name field and binds the shared fields to that form's
 * own ids. The company name is checked before the legal person's name, and the request carries
 * type "0" with the URL-encoded company name.
 */
package com.example.decorate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 施工方公司申请：个人申请的表单加上公司名称
 */
public class CompanyRegisterFragment extends PersonalRegisterFragment {

	private EditText companyNameEt;

	@Override
	protected View createForm(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.company_register, null);
		companyNameEt = (EditText) view.findViewById(R.id.companyName_et);
		// Here the base class's name field holds the legal person's name.
		userNameEt = (EditText) view.findViewById(R.id.legalPerson_et);
		noEt = (EditText) view.findViewById(R.id.companyNo_et);
		codeEt = (EditText) view.findViewById(R.id.companyCode_et);
		getCodeBt = (Button) view.findViewById(R.id.companyGetCode_bt);
		registerBt = (Button) view.findViewById(R.id.companySubmit_bt);
		return view;
	}

	@Override
	protected String checkName() {
		if (TextUtils.isEmpty(companyNameEt.getText().toString())) {
			return "公司名称不能为空";
		}
		// userName is read from the form by the base onClick just before checkName is called.
		return TextUtils.isEmpty(userName) ? "法人姓名不能为空" : null;
	}

	@Override
	protected void putType(Map<String, String> param) throws UnsupportedEncodingException {
		param.put("type", "0");
		// Encoded because getDoGetUrl appends values unchanged.
		param.put("company_name", URLEncoder.encode(companyNameEt.getText().toString(), "UTF-8"));
	}
}
