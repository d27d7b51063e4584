// Stand-in for Google Mobile Ads' InitializationStatus: a type only.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
