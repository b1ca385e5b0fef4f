/*
 * Empty fragment with no view or behavior beyond the Fragment base.
 */
package com.galrolin.caisse.fragment.settings.profile;

import android.app.Fragment;

public class DevicesFragment extends Fragment {
}
