/* Stand-in for the QQ sign-in SDK's UiError; the stand-in's login never fails. */
package com.tencent.tauth;

public class UiError {
}
