/*
 * Static entry points for three remote services, grouped as nested classes of an interface. Each
 * method forwards its arguments to the matching provider class and passes back whatever that
 * provider returns.
 */
package com.solroren.sw.corelib.retrofit;

import androidx.lifecycle.MutableLiveData;

import com.solroren.sw.corelib.retrofit.GeoNamesAPI.RetrofitGeoNamesProvider;
import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.GeoNameModel;
import com.solroren.sw.corelib.retrofit.config_service.ConfigModel;
import com.solroren.sw.corelib.retrofit.config_service.ConfigServiceRetrofitProvider;
import com.solroren.sw.corelib.retrofit.tmarapi.RetrofitTMARProvider;
import com.solroren.sw.corelib.retrofit.tmarapi.model.TMARTokenModel;

import retrofit2.Call;
import retrofit2.Response;

public interface RetrofitProvider {
    class TMARAPI {
        public static Call<TMARTokenModel> getTokenForAuthentication(String login, String pass) {
            return RetrofitTMARProvider.getTokenForAuthentication(login, pass);
        }
    }

    class GeoNameAPI {
        /**
         * Returns a retrofit Response rather than a Call, so the request has already run by the
         * time this method returns.
         */
        public static Response<GeoNameModel> getGeoNameModel(double latitude, double longitude) {
            return RetrofitGeoNamesProvider.getGeoNameModel(latitude, longitude);
        }
    }

    class ConfigRepository {
        public static void deactivatePin(String pinCode) {
            ConfigServiceRetrofitProvider.deactivatePin(pinCode);
        }

        /**
         * Returns nothing; the configuration and any error message reach the caller through the
         * two LiveData holders passed in.
         */
        public static void getConfModel(String pinCode, MutableLiveData<ConfigModel> confData, MutableLiveData<String> errorData) {
            ConfigServiceRetrofitProvider.getConfModel(pinCode, confData, errorData);
        }
    }
}
