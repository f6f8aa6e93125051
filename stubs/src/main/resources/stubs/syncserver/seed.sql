-- Stand-in for the company's sync server: the small data set it ships with (main-schema tables), plus its PIN list.
CREATE TABLE srvPins(Db TEXT, Pin TEXT, MobileModuleUserID TEXT, PRIMARY KEY(Db, Pin));
INSERT INTO srvPins VALUES('demo', '1234', '5d0c3a52-1f0e-4c7a-9b61-2a8e4f1c0001');

INSERT INTO tblPreferences(Pref_Id, PrefValue, PrefDescription) VALUES
 (489, '0', 'B_USE_DB_ENCRYPTING'), (6, '14', ''), (365, '', 'content service'), (491, '', 'report service'),
 (556, '', 'image recognition'), (391, '', 'reports web'), (639, '', 'e-mail check');
INSERT INTO tblCustomers(Cust_id, Cust_Name, Cust_Address, WarehouseBaseID) VALUES(1, 'Demo Distributor', '1 Depot Road', 1);
INSERT INTO tblUseGoogleAnalytics(ClientName, UseGoogleAnalytics) VALUES('Demo Distributor', '0');
INSERT INTO tblOrganizationalStructure(OrgStructureID, ParentId, ListLevel, Name, MMMode, Level, Status)
 VALUES('7a1e0c2b-3d4f-4a5b-8c6d-000000000010', 0, 1, 'Demo Rep', 0, 1, 2);
INSERT INTO tblMobileModuleUser(MobileModuleUserID, Merch_id, MerchName, MMMode, cust_id, ShardId, OrgStructureID,
 OLCardMinValue, OLCardMaxValue, OLCardCurrentValue, OrderNoMinValue, OrderNoMaxValue, OrderNoCurrentValue,
 OutletMinValue, OutletMaxValue, OutletCurrentValue, WOrderRequestMinValue, WOrderRequestMaxValue, WOrderRequestCurrentValue,
 MobileModuleUserProfileID, StartCustNumber, UseCustNumber, IsRootDevice, DLM)
 VALUES('5d0c3a52-1f0e-4c7a-9b61-2a8e4f1c0001', 1, 'Demo Rep', 0, 1, 0, '7a1e0c2b-3d4f-4a5b-8c6d-000000000010',
 '1000', '1999', '1000', '5000', '5999', '5000', '-1999', '-1000', '-1000', '7000', '7999', '7000',
 '5d0c3a52-1f0e-4c7a-9b61-2a8e4f1c0002', 1, 0, 0, julianday('now'));
INSERT INTO tblMobileModuleUserOptions(Code, Value, Option_Id) VALUES('UseGSMForContent', '1', 1), ('LoggingLevel', '0', 2);

INSERT INTO tblOutletGroups(OLGroup_Id, OLGroup_Name, Status) VALUES(1, 'Retail', 2);
INSERT INTO tblCities(City_Id, City_Name, Status) VALUES(1, 'Demo City', 2);
INSERT INTO tblAreas(Area_Id, Area_Name, City_Id, Status) VALUES(1, 'Centre', 1, 2);
INSERT INTO tblOutlets(OL_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, OLTelephone, OL_Code, Cust_Id, Status, OrgstructureId,
 OLSubType_Id, Area_Id, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, Dlm, VisitFrequency, CreationDate,
 DC_Allow, DC_Delivery, DC_Payer, LicenseUsage, DeliveryDelay, SaleType, ReturnOrderOnly) VALUES
 (101, 'Corner Shop', 'Corner Shop', '5 Market Street', '5 Market Street', '555-0101', 'OL101', 1, 2, '7a1e0c2b-3d4f-4a5b-8c6d-000000000010',
  1, 1, julianday('2000-01-01 08:00'), julianday('2000-01-01 20:00'), julianday('2000-01-01 13:00'), julianday('2000-01-01 14:00'), julianday('now'), 1, julianday('2024-01-01'), 0, 0, 0, 0, 0, 0, 0),
 (102, 'Green Grocer', 'Green Grocer', '12 Park Lane', '12 Park Lane', '555-0102', 'OL102', 1, 2, '7a1e0c2b-3d4f-4a5b-8c6d-000000000010',
  1, 1, julianday('2000-01-01 08:00'), julianday('2000-01-01 20:00'), julianday('2000-01-01 13:00'), julianday('2000-01-01 14:00'), julianday('now'), 1, julianday('2024-01-01'), 0, 0, 0, 0, 0, 0, 0),
 (103, 'Station Kiosk', 'Station Kiosk', '1 Station Square', '1 Station Square', '555-0103', 'OL103', 1, 2, '7a1e0c2b-3d4f-4a5b-8c6d-000000000010',
  1, 1, julianday('2000-01-01 08:00'), julianday('2000-01-01 20:00'), julianday('2000-01-01 13:00'), julianday('2000-01-01 14:00'), julianday('now'), 1, julianday('2024-01-01'), 0, 0, 0, 0, 0, 0, 0);
INSERT INTO tblRoutes(Route_Id, RouteName, OrgStructureID, Status, IsOrdered) VALUES(1, 'Route 1', '7a1e0c2b-3d4f-4a5b-8c6d-000000000010', 2, 1);
INSERT INTO tblOutletRoutes(OL_Id, OL_Number, Route_Id, Status, Dlm) VALUES(101, 1, 1, 2, julianday('now')), (102, 2, 1, 2, julianday('now')), (103, 3, 1, 2, julianday('now'));
INSERT INTO tblRouteCalculetedDays(Route_Id, Date, NextDate, OrgStructureID, Status, isCurrentDay)
 VALUES(1, julianday(date('now')), julianday(date('now', '+7 day')), '7a1e0c2b-3d4f-4a5b-8c6d-000000000010', 2, 1);
INSERT INTO tblMobileModuleUserDailyRoutes(MobileModuleUserID, Date, Ol_id, Visited, Deleted)
 SELECT '5d0c3a52-1f0e-4c7a-9b61-2a8e4f1c0001', julianday(date('now')), OL_Id, 0, 0 FROM tblOutletRoutes WHERE Route_Id = 1;

INSERT INTO tblPayForms(PayForm_id, PayFormName, Cust_id, status, IsBasePayment, OrderType, PricePrecision) VALUES(1, 'Cash', 1, 2, 1, 0, 2);
INSERT INTO tblProducts(Product_Id, ProductName, ProductShortName, LocalProductName, LocalProductShortName, LocalProductCode, ProductCode,
 Package_qty, VAT, IsReturnable, Status, SortOrder) VALUES
 (201, 'Mineral Water 0.5 l', 'Water 0.5', 'Mineral Water 0.5 l', 'Water 0.5', 'P201', 'P201', 12, 20, 0, 2, 1),
 (202, 'Orange Juice 1 l', 'Juice 1', 'Orange Juice 1 l', 'Juice 1', 'P202', 'P202', 6, 20, 0, 2, 2),
 (203, 'Cola 0.33 l', 'Cola 0.33', 'Cola 0.33 l', 'Cola 0.33', 'P203', 'P203', 24, 20, 0, 2, 3);
INSERT INTO tblPriceList(Payform_Id, Product_id, Price) VALUES(1, 201, 0.8), (1, 202, 1.9), (1, 203, 0.7);
INSERT INTO tblWarehouses(w_id, cust_id, W_ShortName, stockAccounting, Priority) VALUES('9c4d2e1f-0a1b-4c2d-8e3f-000000000020', 1, 'Main warehouse', '1', 1);
INSERT INTO tblProductStocks(W_Id, Product_Id, Stock, Required, Status) VALUES
 ('9c4d2e1f-0a1b-4c2d-8e3f-000000000020', 201, 120, 0, 2), ('9c4d2e1f-0a1b-4c2d-8e3f-000000000020', 202, 60, 0, 2),
 ('9c4d2e1f-0a1b-4c2d-8e3f-000000000020', 203, 240, 0, 2);

INSERT INTO tblDocuments(Document_id, Name, Details) VALUES('3b2a1c0d-4e5f-4a6b-9c7d-000000000030', 'Store check', 'Shelf questions');
INSERT INTO tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level) VALUES('3b2a1c0d-4e5f-4a6b-9c7d-000000000031', 'Shelf', 1, '3b2a1c0d-4e5f-4a6b-9c7d-000000000030', 0);
INSERT INTO tblDocumentItems(Item_Id, Section_Id, SortOrder, DisplayValue, ControlType, ValueType) VALUES
 ('3b2a1c0d-4e5f-4a6b-9c7d-000000000032', '3b2a1c0d-4e5f-4a6b-9c7d-000000000031', 1, 'Is the shelf full?', 1, 1);
INSERT INTO tblQuestionnaireOnVisit(Document_id, Type, ValidFromDate, ValidToDate, IsMain, IsObligatory)
 VALUES('3b2a1c0d-4e5f-4a6b-9c7d-000000000030', '1', julianday('2020-01-01'), julianday('2100-01-01'), 1, 0);
INSERT INTO tblQuestionnaireOutletMap(Document_id, OL_id, Cust_id) SELECT '3b2a1c0d-4e5f-4a6b-9c7d-000000000030', OL_Id, 1 FROM tblOutlets;

INSERT INTO tblPOSCategories(POSCategory_ID, POSCategory_name, HasEquipment) VALUES(1, 'Cooling', '1');
INSERT INTO tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, HasEquipment, Status) VALUES(1, 1, 'Coolers', '1', 2);
INSERT INTO tblPOSBrands(POSBrand_Id, POSBrand_Name, HasEquipment, Status) VALUES(1, 'Demo Cool', '1', 2);
INSERT INTO tblPOSTypes(POSType_ID, POSGroup_ID, POSType_Name, HasEquipment, Status, IsInvent) VALUES(1, 1, 'Cooler 300 l', '1', 2, 1);
INSERT INTO tblPOS(POS_Id, POS_Name, POSType_Id, POSBrand_ID, POSGroup_Id, Serial_No, Invent_No, Status) VALUES(301, 'Cooler 300 l', 1, 1, 1, 'SN-301', 301, 2);
INSERT INTO tblOutletPOS(OL_Id, POS_Id, Status, SetupQty, LastSetupDate, OrderQty, Dlm) VALUES(101, 301, 2, 1, julianday('2024-01-15'), 0, julianday('2024-01-15'));

-- The outlet-set limitation (RPC checkOutletCountForQueueSync): outlet groups, types and subtypes, a geography tree, the outlets
-- placed in them, and the number of outlets a supervisor may take to the device (preference 396).
INSERT INTO tblPreferences(Pref_Id, PrefValue, PrefDescription) VALUES(396, '2', 'max outlets to sync');
INSERT INTO tblOutletTypes(OlType_Id, OLGroup_Id, OLType_Name, Status) VALUES(11, 1, 'Grocery', 2), (12, 1, 'Kiosk', 2);
INSERT INTO tblOutletSubTypes(OLSubType_Id, OlType_Id, OLSubTypeName, Status) VALUES(111, 11, 'Corner shop', 2), (112, 11, 'Greengrocer', 2), (121, 12, 'Station kiosk', 2);
INSERT INTO tblGeography(GeographyId, GeographyOldId, ParentId, GeographyName, Level, Status) VALUES
 ('6e1f2a3b-4c5d-4e6f-8a9b-000000000041', 1, NULL, 'Demo Region', 1, 2),
 ('6e1f2a3b-4c5d-4e6f-8a9b-000000000042', 2, 1, 'Demo City', 2, 2),
 ('6e1f2a3b-4c5d-4e6f-8a9b-000000000043', 3, 1, 'Riverside', 2, 2);
UPDATE tblOutlets SET OLSubType_Id = 111, GeographyId = '6e1f2a3b-4c5d-4e6f-8a9b-000000000042' WHERE OL_Id = 101;
UPDATE tblOutlets SET OLSubType_Id = 112, GeographyId = '6e1f2a3b-4c5d-4e6f-8a9b-000000000042' WHERE OL_Id = 102;
UPDATE tblOutlets SET OLSubType_Id = 121, GeographyId = '6e1f2a3b-4c5d-4e6f-8a9b-000000000043' WHERE OL_Id = 103;
