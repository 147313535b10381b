package standin.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoder for runs and tests (not app code): it knows the one place where the host
 * put the phone (Host.locate) and gives that place's address for a location near it (within
 * about 10 km), no address elsewhere. Used through @Config(shadows = HostGeocoder.class).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	private static volatile Address sPlace;

	@Resetter
	public static void reset() {
		sPlace = null;
	}

	/** the address of the place the phone is at */
	static void place(Address address) {
		sPlace = address;
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		Address place = sPlace;
		if (place != null && maxResults > 0 && Math.abs(place.getLatitude() - latitude) < 0.1
				&& Math.abs(place.getLongitude() - longitude) < 0.1) {
			found.add(place);
		}
		return found;
	}
}
