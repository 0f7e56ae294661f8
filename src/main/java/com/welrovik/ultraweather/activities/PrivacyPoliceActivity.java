/*
 * Privacy policy screen; all behaviour comes from its base class.
 */
package com.welrovik.ultraweather.activities;

import com.welrovik.ultralabtools.activity.BaseAbstractPrivacyPolicyActivity;

public class PrivacyPoliceActivity extends BaseAbstractPrivacyPolicyActivity {
}
