-- The app's tables on SQL Server (database EzyMart, schema dbo), with just the columns its SQL names.

CREATE TABLE dbo.UserDetails (
    UserID INT NOT NULL PRIMARY KEY,
    FirstName NVARCHAR(50),
    LastName NVARCHAR(50),
    EmailID NVARCHAR(100),
    Password NVARCHAR(50),
    MobileNo NVARCHAR(15),
    Username NVARCHAR(50),
    RoleId INT,
    Otp NVARCHAR(10)
);

CREATE TABLE dbo.EzyRecharge_Balance (
    UserId INT NOT NULL PRIMARY KEY,
    Balance FLOAT
);

CREATE TABLE dbo.EzyRechargeBalanceHistory (
    id INT NOT NULL PRIMARY KEY,
    UserId INT,
    Balance FLOAT,
    CreatedBy INT,
    CreatedOn DATETIME
);

CREATE TABLE dbo.EzyRechargeHistory (
    Userid INT,
    Amount FLOAT,
    RechargeDate DATETIME,
    RechargeTxnId NVARCHAR(20),
    CreatedBy INT,
    CreatedOn DATETIME,
    RechargeUserId NVARCHAR(15)
);

CREATE TABLE dbo.WalletIn (
    CouponNo NVARCHAR(20),
    CouponCode NVARCHAR(20),
    UserID INT,
    Amount FLOAT,
    Plateform NVARCHAR(20),
    CreatedBy INT,
    CreatedOn DATETIME,
    RType NVARCHAR(20)
);

CREATE TABLE dbo.SubCategory (
    SubCategoryID INT NOT NULL PRIMARY KEY,
    SubCategoryName NVARCHAR(100)
);
