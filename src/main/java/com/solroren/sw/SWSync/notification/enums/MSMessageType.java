package com.solroren.sw.SWSync.notification.enums;

import com.solroren.sw.SWSync.notification.TypeConvector;

/**
 * Enum-ul defineste diferite tipuri de servicii al metodelor de comunicare cu servierul in cazul sincronizari
 * 
 */
public enum MSMessageType {
	/**
     * Eroare fatala.
	 */
	MSMT_Fatal(32768),
	/**
     * Eroare normala.
	 */
	MSMT_Error(32769),
	/**
     * Avertisment.
	 */
	MSMT_Warning(32770),
	/**
     * Notice (Notice il pot ignora).
	 */
	MSMT_Notice(32771),
	/**
     * Rapit.
	 */
	MSMT_Information(32772),
	/**
     * Messaj detaliat.
	 */
	MSMT_Detailed(32773),
	/**
     * Debug.
	 */
	MSMT_Debug(32774),
	/**
     * Messaj detaliat Debug.
	 */
	MSMT_DebugDetailed(32775),
	/**
     * Null.
	 */
	MSMT_Null(0),
	/**
     * Quit demand.
	 */
	MSMT_Bye(1),
	/**
     * Indentificator al dispozitivului.<br>
     * String: GUID al dispozitivului;<br>
     * DWord: databaseId.
     */
	MSMT_DeviceId(2),
	/**
     * Cerere autentificare.
	 */
	MSMT_AuthKey_Request(3),
	/**
     * Date pentru sincronizare, sometimes.<br>
     * Tipuri de date: si in dependenta de date<br>
     * - Titlu linie recordset;<br>
     * - DatagramFile(string, byte array);<br>
     * - Recordset(titlu fisier, linie, footer fisier);<br>
     * Si multumita tuturor datelor de sync de la server in client se va trata un nou select<br>
     * Help: in general filtrare.<br>
	 */
	MSMT_AuthKey_SysKeyData(4),
	/**
     * CrestereVersiune.<br>
     * - Int64 ContentVersion (Content version). <br>
	 */
	MSMT_AuthKey_Ok(5),
	/**
     * Autorizatia expirata.
	 */
	MSMT_AuthKey_Expired(6),
	/**
     * Autorizatia corupta.
	 */
	MSMT_AuthKey_Broken(7),
	/**
     * Dispozitivul nu are drept sa se conecteze.
	 */
	MSMT_AuthKey_DeviceNotAuthorized(8),
	/**
     * Metoda care pretinde sa accessa nu are drept pentru a fi autorizata.
	 */
	MSMT_AuthKey_MethodNotAuthorized(9),
	/**
     * Rezultatul auntentificarii pentru trimiterea datelor trebuie sa fie trimis la server.
	 */
	MSMT_DDbRequest_Enum(10),
	/**
     * Server-ul trimite tuturor bazelor de date rezultatul intrebarii a carei lista pentru raspuns.
	 */
	MSMT_DDbRequest_Response(11),
	/**
     * Un pachet Select se trimite conform requestului de la client.
	 */
	MSMT_DDbRequest_Select(12),
	/**
     * Server-ul informeaza client ca request-ul a fost completat cu succes.
	 */
	MSMT_DDbRequest_Ok(13),
	/**
     * Fail in timpul executie requestului.
	 */
	MSMT_DDbRequest_Error(14),
	/**
     * Steaguri de sincronizare.<br>
     * - UInt32/(UInt32 OldServerTime) - steaguri de comunicare;<br>
     * - SyncParts, Enum, CheckSum...<br>
     * - RS+ HASH;<br>
     * - RS- HASH;<br>
     * - V - DDb Version;<br>
     * - RC;<br>
     * - RC Hash.<br>
	 */
	MSMT_SyncFlags(15),
	/**
     * Preferintele.<br>
     * - UInt(Count).<br>
     * - String:<br>
     * - Name=Value;<br>
     * - ...<br>
	 */
	MSMT_Preference(16),
	/**
     * Lista utilizatorilor care trebuie sa fie activati includ 2 entries:<br>
     * - Enum(<tableName><sep>SiriaID);<br>
     * - PinCode(String).<br>
	 */
	MSMT_Users(17),
	/**
     * Siria de pachete se termina.<br>
     * - O coada de stringuri pentru server de SyncID(pentru fiecare serie).<br>
     * <tableName><sep>SyncID.
	 */
	MSMT_EndArray(18),
	/**
     * Contine fisier actualizat.<br>
     * - ID(quint64);<br>
     * - Timp(quint64);<br>
     * - Size(quint32);<br>
     * - Size nebitat(quint32);<br>
     * - Type(sring);<br>
     * - Number(sring);<br>
     * - Date-ul(byte[]).<br>
     * Daca Total size = 0, inseamna ca data nu au venit.
	 */
	MSMT_UpdateFile(19),
	/**
     * Continerea fisierului nu a venit, serviciu care nu a fost gasit.<br>
     * - ID(quint64);<br>
     * - Timp(quint64).<br>
	 */
	MSMT_UpdateNotFound(20),
	/**
     * Raspuns.<br>
     * - Date-ul Table;<br>
	 *
     * Daca este gol, inseamna ca tabelul nu a fost gasit.<br>
	 */
	MSMT_SchemaNotFound(21),
	/**
     * Raspuns.<br>
     * - Date-ul Table;<br>
	 */
	MSMT_SchemaOk(22),
	/**
     * UpdateFlags.<br>
     * - ID(quint64);<br>
     * - Timp(quint64);<br>
     */
	MSMT_UpdateFound(23),
	/**
     * Steaguri de categorie.
	 */
	MSMT_CategoryFlags(24),
	/**
     * Cerere cod PIN.
	 */
	MSMT_DDbRequest_Pincode(25),
	/**
     * Tip de conexiune necunoscut.
	 */
	MSMT_UNKNOWN_CONNECTION_TYPE(26),
	/**
     * Mesaj de notificare.
	 */
	MSMT_NOTIFICATION_MESSAGE(27),
	/**
     * Masca pentru mesajele confirmate.
	 */
	MSMT_Commited_MASK(4096);

	private int typeEncodeId;

	MSMessageType(int typeEncodeId)
	{
		this.typeEncodeId = typeEncodeId;
	}

	public int getValue()
	{
		return typeEncodeId;
	}

	public static MSMessageType getFromShort(short value)
	{
		return getFromInt(TypeConvector.shortToInt(value));
	}

	public static MSMessageType getFromInt(int value) {
		for (MSMessageType next : values())
			if ( next.getValue() == value )
				return next;

		return null;
	}
}
