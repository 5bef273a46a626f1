// Stands in for the Facebook SDK's login.LoginFragment. Code here only declares fields of this
// type; the stand-in has no login screen.
package com.facebook.login;

public class LoginFragment {
}
