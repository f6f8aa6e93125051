/*
 * Builds the real-time pricing request for an order and hands it to RTPricingApiCall. The request
 * holds a header string from the web configuration and the order header, the item string from
 * DbRealTimePricing, and an MD5 check value over both. clickRtpButton needs the CodeListValues
 * from getCodeListValues and also passes them on to the call, and the prices come back through the
 * given callback.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing;

import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.DocumentModel;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.retrofit.RTPricingApiCall;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.logback.Log;

public class RTPricingModel
{

    public static final String SEPARATOR = ";";

    public static final String TAG = "RTPricingModel";


    private final RTPricingApiCall rtpCall;

    public RTPricingModel()
    {
        rtpCall = new RTPricingApiCall();
    }

    public boolean hasProductsInOrder( long orderNo )
    {
        return DbRealTimePricing.hasProductsInOrder( orderNo );
    }

    public CodeListValues getCodeListValues()
    {
        return DbRealTimePricing.getCodeListValues();
    }

    public void clickRtpButton( long orderNo, CodeListValues codeListValues, RTPricingApiCall.RequestCallback priceCallback )
    {
        String header = getHeader( orderNo, codeListValues );
        Log.d( TAG, "header " + header );

        String item = DbRealTimePricing.getDocumentItems( orderNo );
        Log.d( TAG, "item " + item );

        String crc = getCrc( header, item, codeListValues.getParameterForWeb() );
        Log.d( TAG, "crc " + crc );

        DocumentModel document = new DocumentModel( header, item, crc );
        rtpCall.getPrices( orderNo, codeListValues, document, priceCallback );
    }

    private String getHeader( long orderNo, CodeListValues codeListValues )
    {
        HeaderDocumentValues headerDocument = DbRealTimePricing.getHeaderDocumentValues( orderNo );

        // Always starts with client;salesOrganization;, so with no header row the result ends in a
        // separator, for example "100;20;". Otherwise five more fields follow, and the outlet code
        // fills two of them.
        StringBuilder headerString = new StringBuilder().append( codeListValues.getClient() ).append( SEPARATOR )
                                                        .append( codeListValues.getSalesOrganization() ).append( SEPARATOR );

        if ( headerDocument != null )
        {
            headerString.append( headerDocument.getDeliveryDate() ).append( SEPARATOR )
                        .append( headerDocument.getOutletCode() ).append( SEPARATOR )
                        .append( headerDocument.getOutletCode() ).append( SEPARATOR )
                        .append( headerDocument.getOrgStructureCode() ).append( SEPARATOR )
                        .append( headerDocument.getOrderType() );
        }

        return headerString.toString();
    }

    private String getCrc( String header, String item, String crcKey )
    {
        StringBuilder toEncode = new StringBuilder().append( header ).append( SEPARATOR ).append( item ).append( SEPARATOR ).append( crcKey );
        return HashUtil.getMD5HashString( toEncode.toString() );
    }

}
