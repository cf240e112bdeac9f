-- Sample rows for the SQL Server stand-in, one statement a line: a retailer (RoleId 5, sign in as 9876543210 / retail123) and two customers.
INSERT INTO dbo.UserDetails (UserID, FirstName, LastName, EmailID, Password, MobileNo, Username, RoleId, Otp) VALUES (1, 'Ravi', 'Kumar', 'ravi@example.com', 'retail123', '9876543210', '9876543210', 5, NULL), (2, 'Asha', 'Verma', 'asha@example.com', 'asha123', '9123456780', '9123456780', 3, NULL), (3, 'Mohan', 'Das', 'mohan@example.com', 'mohan123', '9988776655', '9988776655', 3, NULL);
INSERT INTO dbo.EzyRecharge_Balance (UserId, Balance) VALUES (1, 5000);
INSERT INTO dbo.EzyRechargeBalanceHistory (id, UserId, Balance, CreatedBy, CreatedOn) VALUES (1, 1, 2000, 1, '2026-11-02 10:15:00'), (2, 1, 3000, 1, '2026-12-01 16:40:00');
INSERT INTO dbo.EzyRechargeHistory (Userid, Amount, RechargeDate, RechargeTxnId, CreatedBy, CreatedOn, RechargeUserId) VALUES (1, 150, '2026-12-05 11:20:00', 'ER1001', 1, '2026-12-05 11:20:00', '9123456780'), (1, 250, '2026-12-10 18:05:00', 'ER1002', 1, '2026-12-10 18:05:00', '9988776655');
INSERT INTO dbo.SubCategory (SubCategoryID, SubCategoryName) VALUES (1, 'Mobile Recharge'), (2, 'DTH Recharge');
