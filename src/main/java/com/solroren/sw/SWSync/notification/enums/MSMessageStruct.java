package com.solroren.sw.SWSync.notification.enums;

import com.solroren.sw.SWSync.notification.TypeConvector;

/**
 * Enum-ul defineste diferite tipuri de servicii al metodelor de comunicare cu servierul in cazul sincronizari
 * 
 */
public enum MSMessageStruct {
    /**
     * Blocul de date nul.
     */
    MSMS_Null(65535),
	/**
     * Diferite date.
	 */
	MSMS_Other(0),
	/**
     * Un singur cortej de date.
	 */
	MSMS_Simple(1),
	/**
     * Int32.
	 */
	MSMS_DWordValue(2),
	/**
     * String.
	 */
	MSMS_String(3),
	/**
     * Privire de dataGram, specifica pentru Sync si SyncPackr.
	 */
	MSMS_ByteArray(4),
	/**
     * Matrice de title de string.
	 */
	MSMS_StringArray(5),
	/**
     * Titlu fisier al recordset-ului.
	 */
	MSMS_Recordset_Header(6),
	/**
     * Linia recordset-ului.
	 */
	MSMS_Recordset_Row(7),
	/**
     * Footer-ul fisierl al recordset-ului.
	 */
	MSMS_Recordset_Footer(8),
	/**
     * Titlu file list.
	 */
	MSMS_Filelist_Header(9),
	/**
     * Linia file list.
	 */
	MSMS_Filelist_Row(10),
	/**
     * Footer-ul file list.
	 */
	MSMS_Filelist_Footer(11),
	/**
     * Fisier.
	 */
	MSMS_File(12),
	/**
     * Matrice de cortej de tipul variant.
	 */
	MSMS_VariantArray(13),
	/**
     * Cimp de tip ID(uint32) and value (string).
	 */
	MSMS_IdValue(14),
	/**
     * ByteArrray + Compression.
	 */
	MSMS_ByteArray2(15);

	private int value;

	private MSMessageStruct(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static MSMessageStruct getFromShort(short value) {
		return getFromInt(TypeConvector.shortToInt(value));
	}

	public static MSMessageStruct getFromInt(int value) {
		for (MSMessageStruct next : values())
			if ( next.getValue() == value )
				return next;

		return null;
	}
}
