package com.selnero.doctor.sixhundredfiftythree.telemedicine;

import android.support.v7.app.AppCompatActivity;

/**
 * The telemedicine screen opened after a wallet top-up; nothing of it is used yet.
 */
public class TelemedicinePatientActivity extends AppCompatActivity {
}
