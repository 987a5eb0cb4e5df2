// Stand-in for the Places SDK's Autocomplete: Google's place-search server is not reachable from
// this host. IntentBuilder names the search screen with the mode and fields asked for; whoever
// answers it puts the picked Place (or a Status) in the result Intent under the keys below.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    /** Result Intent extra holding the picked Place. */
    public static final String EXTRA_PLACE = "com.google.android.libraries.places.PLACE";
    /** Result Intent extra holding the Status of a failed search. */
    public static final String EXTRA_STATUS = "com.google.android.libraries.places.STATUS";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent == null ? null : (Status) intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(AutocompleteActivity.RESULT_ERROR, "No place search on this device");
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<String>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra("mode", mode.name())
                    .putStringArrayListExtra("fields", names);
        }
    }
}
