/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

public class TaoBaoRegisterActivity {
}
