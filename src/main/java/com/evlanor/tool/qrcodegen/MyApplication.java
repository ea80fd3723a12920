/*
 * Application class that adds no members to base.BaseApplication.
 */
package com.evlanor.tool.qrcodegen;

public class MyApplication extends base.BaseApplication {

}
