/*
 * Stand-in for the SmartConfig library's first-time Wi-Fi setup of a device (a device protocol, not rebuilt). The app
 * only declares a field of this type (SoundConfigNetActivity3) and never uses it, so it holds nothing.
 */
package com.integrity_project.smartconfiglib;

public class FirstTimeConfig {
}
