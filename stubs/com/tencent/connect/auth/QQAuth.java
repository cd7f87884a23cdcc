/* Stand-in for the QQ sign-in SDK's QQAuth, which the app only holds a field of. */
package com.tencent.connect.auth;

public class QQAuth {
}
