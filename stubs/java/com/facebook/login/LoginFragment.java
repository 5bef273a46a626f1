// Stands in for the Facebook SDK's login.LoginFragment.
package com.facebook.login;

public class LoginFragment {
}
