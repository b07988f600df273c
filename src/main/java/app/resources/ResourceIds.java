/*
 * Holds integer resource ids as static final fields, each set once during class initialization.
 * The 420 letter-named fields get literal values, and the named fields copy ids from same-named
 * fields of the imported R.string class. Every field is a blank final assigned in the static block
 * rather than at its declaration, so none is a compile-time constant. Readers therefore get the
 * value at run time rather than having it inlined, and the fields cannot serve as switch case
 * labels or annotation values. The class has no methods; other code only reads its fields.
 */
package app.resources;

import com.seltefen.wingps_marine_lite.R;

public final class ResourceIds {

    /**
     * Each uppercase letter group has a bare field plus suffixes 0 to 6, eight fields per letter
     * and 208 in all, from resourceA to resourceZ6. All of them are assigned integer literals in
     * the static block, not values from R.
     */
    public static final int resourceA;
    public static final int resourceA0;
    public static final int resourceA1;
    public static final int resourceA2;
    public static final int resourceA3;
    public static final int resourceA4;
    public static final int resourceA5;
    public static final int resourceA6;

    public static final int resourceB;
    public static final int resourceB0;
    public static final int resourceB1;
    public static final int resourceB2;
    public static final int resourceB3;
    public static final int resourceB4;
    public static final int resourceB5;
    public static final int resourceB6;

    public static final int resourceC;
    public static final int resourceC0;
    public static final int resourceC1;
    public static final int resourceC2;
    public static final int resourceC3;
    public static final int resourceC4;
    public static final int resourceC5;
    public static final int resourceC6;

    public static final int resourceD;
    public static final int resourceD0;
    public static final int resourceD1;
    public static final int resourceD2;
    public static final int resourceD3;
    public static final int resourceD4;
    public static final int resourceD5;
    public static final int resourceD6;

    public static final int resourceE;
    public static final int resourceE0;
    public static final int resourceE1;
    public static final int resourceE2;
    public static final int resourceE3;
    public static final int resourceE4;
    public static final int resourceE5;
    public static final int resourceE6;

    public static final int resourceF;
    public static final int resourceF0;
    public static final int resourceF1;
    public static final int resourceF2;
    public static final int resourceF3;
    public static final int resourceF4;
    public static final int resourceF5;
    public static final int resourceF6;

    public static final int resourceG;
    public static final int resourceG0;
    public static final int resourceG1;
    public static final int resourceG2;
    public static final int resourceG3;
    public static final int resourceG4;
    public static final int resourceG5;
    public static final int resourceG6;

    public static final int resourceH;
    public static final int resourceH0;
    public static final int resourceH1;
    public static final int resourceH2;
    public static final int resourceH3;
    public static final int resourceH4;
    public static final int resourceH5;
    public static final int resourceH6;

    public static final int resourceI;
    public static final int resourceI0;
    public static final int resourceI1;
    public static final int resourceI2;
    public static final int resourceI3;
    public static final int resourceI4;
    public static final int resourceI5;
    public static final int resourceI6;

    public static final int resourceJ;
    public static final int resourceJ0;
    public static final int resourceJ1;
    public static final int resourceJ2;
    public static final int resourceJ3;
    public static final int resourceJ4;
    public static final int resourceJ5;
    public static final int resourceJ6;

    public static final int resourceK;
    public static final int resourceK0;
    public static final int resourceK1;
    public static final int resourceK2;
    public static final int resourceK3;
    public static final int resourceK4;
    public static final int resourceK5;
    public static final int resourceK6;

    public static final int resourceL;
    public static final int resourceL0;
    public static final int resourceL1;
    public static final int resourceL2;
    public static final int resourceL3;
    public static final int resourceL4;
    public static final int resourceL5;
    public static final int resourceL6;

    public static final int resourceM;
    public static final int resourceM0;
    public static final int resourceM1;
    public static final int resourceM2;
    public static final int resourceM3;
    public static final int resourceM4;
    public static final int resourceM5;
    public static final int resourceM6;

    public static final int resourceN;
    public static final int resourceN0;
    public static final int resourceN1;
    public static final int resourceN2;
    public static final int resourceN3;
    public static final int resourceN4;
    public static final int resourceN5;
    public static final int resourceN6;

    public static final int resourceO;
    public static final int resourceO0;
    public static final int resourceO1;
    public static final int resourceO2;
    public static final int resourceO3;
    public static final int resourceO4;
    public static final int resourceO5;
    public static final int resourceO6;

    public static final int resourceP;
    public static final int resourceP0;
    public static final int resourceP1;
    public static final int resourceP2;
    public static final int resourceP3;
    public static final int resourceP4;
    public static final int resourceP5;
    public static final int resourceP6;

    public static final int resourceQ;
    public static final int resourceQ0;
    public static final int resourceQ1;
    public static final int resourceQ2;
    public static final int resourceQ3;
    public static final int resourceQ4;
    public static final int resourceQ5;
    public static final int resourceQ6;

    public static final int resourceR;
    public static final int resourceR0;
    public static final int resourceR1;
    public static final int resourceR2;
    public static final int resourceR3;
    public static final int resourceR4;
    public static final int resourceR5;
    public static final int resourceR6;

    public static final int resourceS;
    public static final int resourceS0;
    public static final int resourceS1;
    public static final int resourceS2;
    public static final int resourceS3;
    public static final int resourceS4;
    public static final int resourceS5;
    public static final int resourceS6;

    public static final int resourceT;
    public static final int resourceT0;
    public static final int resourceT1;
    public static final int resourceT2;
    public static final int resourceT3;
    public static final int resourceT4;
    public static final int resourceT5;
    public static final int resourceT6;

    public static final int resourceU;
    public static final int resourceU0;
    public static final int resourceU1;
    public static final int resourceU2;
    public static final int resourceU3;
    public static final int resourceU4;
    public static final int resourceU5;
    public static final int resourceU6;

    public static final int resourceV;
    public static final int resourceV0;
    public static final int resourceV1;
    public static final int resourceV2;
    public static final int resourceV3;
    public static final int resourceV4;
    public static final int resourceV5;
    public static final int resourceV6;

    public static final int resourceW;
    public static final int resourceW0;
    public static final int resourceW1;
    public static final int resourceW2;
    public static final int resourceW3;
    public static final int resourceW4;
    public static final int resourceW5;
    public static final int resourceW6;

    public static final int resourceX;
    public static final int resourceX0;
    public static final int resourceX1;
    public static final int resourceX2;
    public static final int resourceX3;
    public static final int resourceX4;
    public static final int resourceX5;
    public static final int resourceX6;

    public static final int resourceY;
    public static final int resourceY0;
    public static final int resourceY1;
    public static final int resourceY2;
    public static final int resourceY3;
    public static final int resourceY4;
    public static final int resourceY5;
    public static final int resourceY6;

    public static final int resourceZ;
    public static final int resourceZ0;
    public static final int resourceZ1;
    public static final int resourceZ2;
    public static final int resourceZ3;
    public static final int resourceZ4;
    public static final int resourceZ5;
    public static final int resourceZ6;

    /**
     * Lowercase groups differ in size. A to D each add a suffix 7, giving nine fields per letter,
     * while E to Z stop at suffix 6 with eight. That makes 36 plus 176, or 212, lowercase fields,
     * and 420 letter-named fields in the class.
     */
    public static final int resourceLowerA;
    public static final int resourceLowerA0;
    public static final int resourceLowerA1;
    public static final int resourceLowerA2;
    public static final int resourceLowerA3;
    public static final int resourceLowerA4;
    public static final int resourceLowerA5;
    public static final int resourceLowerA6;
    /**
     * resourceLowerA7 is the first of four suffix-7 fields, which exist only for lowercase A to D.
     * Their literals are the four consecutive values 2131493997 to 2131494000, the highest
     * literals in the class.
     */
    public static final int resourceLowerA7;

    public static final int resourceLowerB;
    public static final int resourceLowerB0;
    public static final int resourceLowerB1;
    public static final int resourceLowerB2;
    public static final int resourceLowerB3;
    public static final int resourceLowerB4;
    public static final int resourceLowerB5;
    public static final int resourceLowerB6;
    public static final int resourceLowerB7;

    public static final int resourceLowerC;
    public static final int resourceLowerC0;
    public static final int resourceLowerC1;
    public static final int resourceLowerC2;
    public static final int resourceLowerC3;
    public static final int resourceLowerC4;
    public static final int resourceLowerC5;
    public static final int resourceLowerC6;
    public static final int resourceLowerC7;

    public static final int resourceLowerD;
    public static final int resourceLowerD0;
    public static final int resourceLowerD1;
    public static final int resourceLowerD2;
    public static final int resourceLowerD3;
    public static final int resourceLowerD4;
    public static final int resourceLowerD5;
    public static final int resourceLowerD6;
    public static final int resourceLowerD7;

    public static final int resourceLowerE;
    public static final int resourceLowerE0;
    public static final int resourceLowerE1;
    public static final int resourceLowerE2;
    public static final int resourceLowerE3;
    public static final int resourceLowerE4;
    public static final int resourceLowerE5;
    public static final int resourceLowerE6;

    public static final int resourceLowerF;
    public static final int resourceLowerF0;
    public static final int resourceLowerF1;
    public static final int resourceLowerF2;
    public static final int resourceLowerF3;
    public static final int resourceLowerF4;
    public static final int resourceLowerF5;
    public static final int resourceLowerF6;

    public static final int resourceLowerG;
    public static final int resourceLowerG0;
    public static final int resourceLowerG1;
    public static final int resourceLowerG2;
    public static final int resourceLowerG3;
    public static final int resourceLowerG4;
    public static final int resourceLowerG5;
    public static final int resourceLowerG6;

    public static final int resourceLowerH;
    public static final int resourceLowerH0;
    public static final int resourceLowerH1;
    public static final int resourceLowerH2;
    public static final int resourceLowerH3;
    public static final int resourceLowerH4;
    public static final int resourceLowerH5;
    public static final int resourceLowerH6;

    public static final int resourceLowerI;
    public static final int resourceLowerI0;
    public static final int resourceLowerI1;
    public static final int resourceLowerI2;
    public static final int resourceLowerI3;
    public static final int resourceLowerI4;
    public static final int resourceLowerI5;
    public static final int resourceLowerI6;

    public static final int resourceLowerJ;
    public static final int resourceLowerJ0;
    public static final int resourceLowerJ1;
    public static final int resourceLowerJ2;
    public static final int resourceLowerJ3;
    public static final int resourceLowerJ4;
    public static final int resourceLowerJ5;
    public static final int resourceLowerJ6;

    public static final int resourceLowerK;
    public static final int resourceLowerK0;
    public static final int resourceLowerK1;
    public static final int resourceLowerK2;
    public static final int resourceLowerK3;
    public static final int resourceLowerK4;
    public static final int resourceLowerK5;
    public static final int resourceLowerK6;

    public static final int resourceLowerL;
    public static final int resourceLowerL0;
    public static final int resourceLowerL1;
    public static final int resourceLowerL2;
    public static final int resourceLowerL3;
    public static final int resourceLowerL4;
    public static final int resourceLowerL5;
    public static final int resourceLowerL6;

    public static final int resourceLowerM;
    public static final int resourceLowerM0;
    public static final int resourceLowerM1;
    public static final int resourceLowerM2;
    public static final int resourceLowerM3;
    public static final int resourceLowerM4;
    public static final int resourceLowerM5;
    public static final int resourceLowerM6;

    public static final int resourceLowerN;
    public static final int resourceLowerN0;
    public static final int resourceLowerN1;
    public static final int resourceLowerN2;
    public static final int resourceLowerN3;
    public static final int resourceLowerN4;
    public static final int resourceLowerN5;
    public static final int resourceLowerN6;

    public static final int resourceLowerO;
    public static final int resourceLowerO0;
    public static final int resourceLowerO1;
    public static final int resourceLowerO2;
    public static final int resourceLowerO3;
    public static final int resourceLowerO4;
    public static final int resourceLowerO5;
    public static final int resourceLowerO6;

    public static final int resourceLowerP;
    public static final int resourceLowerP0;
    public static final int resourceLowerP1;
    public static final int resourceLowerP2;
    public static final int resourceLowerP3;
    public static final int resourceLowerP4;
    public static final int resourceLowerP5;
    public static final int resourceLowerP6;

    public static final int resourceLowerQ;
    public static final int resourceLowerQ0;
    public static final int resourceLowerQ1;
    public static final int resourceLowerQ2;
    public static final int resourceLowerQ3;
    public static final int resourceLowerQ4;
    public static final int resourceLowerQ5;
    public static final int resourceLowerQ6;

    public static final int resourceLowerR;
    public static final int resourceLowerR0;
    public static final int resourceLowerR1;
    public static final int resourceLowerR2;
    public static final int resourceLowerR3;
    public static final int resourceLowerR4;
    public static final int resourceLowerR5;
    public static final int resourceLowerR6;

    public static final int resourceLowerS;
    public static final int resourceLowerS0;
    public static final int resourceLowerS1;
    public static final int resourceLowerS2;
    public static final int resourceLowerS3;
    public static final int resourceLowerS4;
    public static final int resourceLowerS5;
    public static final int resourceLowerS6;

    public static final int resourceLowerT;
    public static final int resourceLowerT0;
    public static final int resourceLowerT1;
    public static final int resourceLowerT2;
    public static final int resourceLowerT3;
    public static final int resourceLowerT4;
    public static final int resourceLowerT5;
    public static final int resourceLowerT6;

    public static final int resourceLowerU;
    public static final int resourceLowerU0;
    public static final int resourceLowerU1;
    public static final int resourceLowerU2;
    public static final int resourceLowerU3;
    public static final int resourceLowerU4;
    public static final int resourceLowerU5;
    public static final int resourceLowerU6;

    public static final int resourceLowerV;
    public static final int resourceLowerV0;
    public static final int resourceLowerV1;
    public static final int resourceLowerV2;
    public static final int resourceLowerV3;
    public static final int resourceLowerV4;
    public static final int resourceLowerV5;
    public static final int resourceLowerV6;

    public static final int resourceLowerW;
    public static final int resourceLowerW0;
    public static final int resourceLowerW1;
    public static final int resourceLowerW2;
    public static final int resourceLowerW3;
    public static final int resourceLowerW4;
    public static final int resourceLowerW5;
    public static final int resourceLowerW6;

    public static final int resourceLowerX;
    public static final int resourceLowerX0;
    public static final int resourceLowerX1;
    public static final int resourceLowerX2;
    public static final int resourceLowerX3;
    public static final int resourceLowerX4;
    public static final int resourceLowerX5;
    public static final int resourceLowerX6;

    public static final int resourceLowerY;
    public static final int resourceLowerY0;
    public static final int resourceLowerY1;
    public static final int resourceLowerY2;
    public static final int resourceLowerY3;
    public static final int resourceLowerY4;
    public static final int resourceLowerY5;
    public static final int resourceLowerY6;

    public static final int resourceLowerZ;
    public static final int resourceLowerZ0;
    public static final int resourceLowerZ1;
    public static final int resourceLowerZ2;
    public static final int resourceLowerZ3;
    public static final int resourceLowerZ4;
    public static final int resourceLowerZ5;
    public static final int resourceLowerZ6;
    /**
     * From titleGeneral to chartSetNew, each field is assigned from the R.string field of the same
     * name. Its value therefore comes from the build's generated resource class rather than from a
     * literal written here.
     */
    public static final int titleGeneral;
    public static final int titleDisplay;
    public static final int titleConnection;
    public static final int titleInstrument;
    public static final int titleAlarm;
    public static final int titleAbout;
    public static final int titleCharts;
    public static final int titleNavigation;
    public static final int titleMap;
    public static final int messageMoveToSdCard;
    public static final int messageMoveToInternal;
    public static final int dialogConfirm;
    public static final int dialogCancel;
    public static final int storageInternalFormat;
    public static final int storageExternalFormat;
    public static final int storageMoveToInternal;
    public static final int storageMoveToSdCard;
    public static final int copyrightFormat;
    public static final int versionSuffix;
    public static final int lastUpdateLabel;
    public static final int helpUrl;
    public static final int noGpsAlarmMessage;
    public static final int gpsAlarmChannel;
    public static final int gpsAlarmTitle;
    public static final int meteogramTitle;
    public static final int meteogramSettingsTitle;
    public static final int parameterTreeTitle;
    public static final int dataSourceTreeTitle;
    public static final int dataSourceGroupTitle;
    public static final int firstCategory;
    public static final int secondCategory;
    public static final int thirdCategory;
    public static final int fourthCategory;
    public static final int fifthCategory;
    public static final int sixthCategory;
    public static final int firstParameter;
    public static final int secondParameter;
    public static final int thirdParameter;
    public static final int fourthParameter;
    public static final int fifthParameter;
    public static final int firstMeasure;
    public static final int secondMeasure;
    public static final int thirdMeasure;
    public static final int fourthMeasure;
    public static final int fifthMeasure;
    public static final int firstVariant;
    public static final int secondVariant;
    public static final int plotDateFormat;
    public static final int plotNoSeries;
    public static final int plotSeriesFormat;
    /**
     * expected_package_name, file_provider_authority and the two packagename_ fields keep their
     * underscores because each name matches its R.string source exactly. Renaming a field here
     * does not rename the resource. Renaming the resource breaks the matching assignment at
     * compile time until this side is changed too.
     */
    public static final int expected_package_name;
    public static final int outOfMemory;
    public static final int file_provider_authority;
    public static final int circleDistance;
    public static final int aisFilterDistance;
    public static final int ownShipDepth;
    public static final int ownShipHeight;
    public static final int ownShipLength;
    public static final int ownShipWidth;
    public static final int sounderOffsetKeel;
    public static final int sounderOffsetSurface;
    public static final int noName;
    public static final int unlockTitle;
    public static final int lockTitle;
    /**
     * The eight headingLabel fields are independent ids. Nothing in this class orders them or
     * chooses one from a numeric value.
     */
    public static final int headingLabelNegativeFar;
    public static final int headingLabelNegativeMid;
    public static final int headingLabelNegativeNear;
    public static final int headingLabelCenter;
    public static final int headingLabelPositiveNear;
    public static final int headingLabelPositiveMid;
    public static final int headingLabelPositiveFar;
    public static final int headingLabelOther;
    public static final int depthIndexZero;
    public static final int depthIndexFlag2;
    public static final int depthIndexOther;
    public static final int sectionDirectionFormat;
    public static final int rteLegFormat;
    public static final int rteTotalFormat;
    /**
     * The fields from here down are assigned right after resourceLowerZ6, ahead of the title block
     * that is declared above them. No initializer in the static block reads another field of this
     * class, so the order of declaration or assignment has no effect on any value.
     */
    public static final int appTitle;
    public static final int appTitleAlt;
    public static final int buttonCancel;
    public static final int buttonNo;
    public static final int buttonOk;
    public static final int buttonUpgrade;
    public static final int buttonYes;
    public static final int cancelMessage;
    public static final int cancelTitle;
    public static final int downloadAllFiles;
    public static final int downloadCancelled;
    public static final int downloadComplete;
    public static final int downloadDetailDone;
    public static final int downloadFileCount;
    public static final int downloadNoSpace;
    public static final int downloadProgress;
    public static final int downloadSomeFiles;
    public static final int downloadTitle;
    public static final int downloadUpdates;
    public static final int errorAccount;
    public static final int errorChartCheck;
    /**
     * The numbers in errorCode1 to errorCode19 are only part of the names. This class holds no
     * lookup from a number to a field, so each field must be named directly.
     */
    public static final int errorCode1;
    public static final int errorCode1Status;
    public static final int errorCode6;
    public static final int errorCode6Status;
    public static final int errorCode7;
    public static final int errorCode10;
    public static final int errorCode12;
    public static final int errorCode13;
    public static final int errorCode19;
    public static final int errorGeneral;
    public static final int errorInvalidData;
    public static final int errorInvalidLogin;
    public static final int errorLicense;
    public static final int errorLogin;
    public static final int errorNoChartSets;
    public static final int errorNoLicense;
    public static final int errorNoNetwork;
    public static final int errorTitle;
    public static final int errorUseExistingCharts;
    public static final int liteMessage;
    public static final int liteTitle;
    public static final int locationPermissionMessage;
    public static final int locationPermissionTitle;
    public static final int packagename_marine;
    public static final int packagename_yachtnavigator;
    public static final int accessDenied;
    public static final int accountNotFound;
    public static final int accountRequired;
    public static final int addLicenseButton;
    public static final int addLicenseDescription;
    public static final int addLicenseTitle;
    public static final int alreadyPurchased;
    public static final int billingError;
    public static final int billingUnavailable;
    public static final int buyButton;
    public static final int cancelButton;
    public static final int cannotConnect;
    public static final int checkingLicense;
    public static final int demoLicense;
    public static final int expiredError;
    public static final int fullLicense;
    public static final int invalidChecksum;
    public static final int invalidCredentials;
    public static final int invalidLicenseNumber;
    public static final int itemAlreadyOwned;
    public static final int itemNotOwned;
    public static final int itemUnavailable;
    public static final int licenseTitle;
    public static final int manageSubscription;
    public static final int noProducts;
    public static final int okButton;
    public static final int purchaseAccepted;
    public static final int purchaseAcceptedTitle;
    public static final int purchaseCanceled;
    public static final int purchaseChoice;
    public static final int purchaseChoiceTitle;
    public static final int purchaseError;
    public static final int requestRejected;
    public static final int serviceError;
    public static final int subscribeButton;
    public static final int subscriptionInfo;
    public static final int accountResultInvalid;
    public static final int noInternetConnection;
    public static final int promoChartDataError;
    public static final int promoErrorCode1;
    public static final int promoErrorCode4;
    public static final int promoErrorCode6;
    public static final int promoErrorCode7;
    public static final int promoErrorCode10;
    public static final int promoErrorCode12;
    public static final int promoErrorCode13;
    public static final int promoErrorCode97;
    public static final int promoErrorCodeMinus1;
    /**
     * promoErrorCodeMinus1Detail is a field of its own, read from its own R.string name. Nothing
     * here links its value to promoErrorCodeMinus1.
     */
    public static final int promoErrorCodeMinus1Detail;
    public static final int promoErrorCodeMinus5;
    public static final int promoErrorCodeMinus7;
    public static final int promoErrorTitle;
    public static final int promoGeneralError;
    public static final int promoSuccessMessage;
    public static final int promoSuccessTitle;
    public static final int promoValidUntil;
    public static final int tabOverview;
    public static final int tabAvailableChartSets;
    public static final int tabCharts;
    public static final int noChartSets;
    public static final int noCharts;
    public static final int noChartUpdates;
    public static final int chartSetFiles;
    public static final int chartSetUpdated;
    public static final int chartSetNew;

    static {
        // Each blank final above must be assigned exactly once here; a missing or repeated
        // assignment fails compilation. The literal values are distinct, running from 2131492870
        // (resourceLowerA) to 2131494000 (resourceLowerD7), a span of 1130. Sorted by value, the
        // fields fall into bands: lowercase bare names, then uppercase bare names, then lowercase
        // variant 0, then uppercase variant 0, and so on through variant 6, and finally lowercase
        // variant 7. Within a band, values rise from A to Z, and within a group they rise with the
        // suffix.
        resourceA = 2131492979;
        // resourceA0 = 2131493039 is one above resourceLowerZ0 = 2131493038. It opens the
        // uppercase variant-0 band, which runs to resourceZ0 = 2131493135: 26 fields over 97
        // numbers. The band's two widest steps are 23, from resourceH0 to resourceI0, and 29, from
        // resourceT0 = 2131493095 to resourceU0 = 2131493124.
        resourceA0 = 2131493039;
        // resourceA1 = 2131493248 is 81 above resourceLowerZ1 = 2131493167, the widest gap between
        // two adjacent bands in the class. The uppercase variant-1 band it opens spans 43 numbers
        // up to resourceZ1 = 2131493290. Its widest internal step is the 10 from here to
        // resourceB1 = 2131493258.
        resourceA1 = 2131493248;
        // resourceA2 = 2131493352 is two above resourceLowerZ2 = 2131493350, so 2131493351 is held
        // by no field here. The band runs to resourceZ2 = 2131493392, 41 numbers. Its widest step
        // is 12, from resourceE2 = 2131493357 to resourceF2 = 2131493369.
        resourceA2 = 2131493352;
        // resourceA3 = 2131493530 follows resourceLowerZ3 = 2131493529 directly. The uppercase
        // variant-3 band runs to resourceZ3 = 2131493632, 103 numbers. It holds the largest step
        // between alphabetical neighbours inside any band in the class: 47, from resourceG3 =
        // 2131493541 to resourceH3 = 2131493588.
        resourceA3 = 2131493530;
        // resourceA4 = 2131493678 follows resourceLowerZ4 = 2131493677 directly, and the band ends
        // at resourceZ4 = 2131493712, spanning 35 numbers. It has steps of 2 after resourceB4,
        // resourceC4 and resourceH4, 5 from resourceV4 = 2131493702 to resourceW4 = 2131493707,
        // and 3 from resourceX4 to resourceY4.
        resourceA4 = 2131493678;
        // resourceA5 = 2131493756 to resourceO5 = 2131493770 are 15 consecutive values. The band
        // then jumps 10 to resourceP5 = 2131493780, then 28 from resourceS5 to resourceT5 =
        // 2131493811, and 16 from resourceU5 to resourceV5. It ends at resourceZ5 = 2131493837,
        // spanning 82 numbers.
        resourceA5 = 2131493756;
        // resourceA6 = 2131493945 follows resourceLowerZ6 = 2131493944 directly. The uppercase
        // variant-6 band runs to resourceZ6 = 2131493996, 26 fields over 52 numbers.
        resourceA6 = 2131493945;

        // Each letter group places its eight values in eight different bands, with a band of the
        // other case in between. Two suffixes of one letter are therefore at least 26 apart. Here
        // resourceB0 - resourceB = 2131493040 - 2131492980 = 60.
        resourceB = 2131492980;
        resourceB0 = 2131493040;
        resourceB1 = 2131493258;
        resourceB2 = 2131493354;
        resourceB3 = 2131493531;
        resourceB4 = 2131493679;
        resourceB5 = 2131493757;
        resourceB6 = 2131493948;

        resourceC = 2131492981;
        resourceC0 = 2131493041;
        resourceC1 = 2131493260;
        resourceC2 = 2131493355;
        resourceC3 = 2131493533;
        resourceC4 = 2131493681;
        resourceC5 = 2131493758;
        resourceC6 = 2131493949;

        // resourceD = 2131492983 skips 2131492982, the only hole in the uppercase bare band. Those
        // 26 values span 27 numbers, from 2131492979 to 2131493005. The band begins two above
        // resourceLowerZ = 2131492977, leaving 2131492978 to no field in this class.
        resourceD = 2131492983;
        resourceD0 = 2131493042;
        resourceD1 = 2131493261;
        resourceD2 = 2131493356;
        resourceD3 = 2131493534;
        resourceD4 = 2131493683;
        resourceD5 = 2131493759;
        resourceD6 = 2131493950;

        // resourceE6 = 2131493953 is three above resourceD6 = 2131493950, so 2131493951 and
        // 2131493952 fall between the two and belong to no field here.
        resourceE = 2131492984;
        resourceE0 = 2131493043;
        resourceE1 = 2131493262;
        resourceE2 = 2131493357;
        resourceE3 = 2131493535;
        resourceE4 = 2131493684;
        resourceE5 = 2131493760;
        resourceE6 = 2131493953;

        resourceF = 2131492985;
        resourceF0 = 2131493044;
        resourceF1 = 2131493263;
        resourceF2 = 2131493369;
        resourceF3 = 2131493540;
        resourceF4 = 2131493685;
        resourceF5 = 2131493761;
        resourceF6 = 2131493955;

        // resourceG6 = 2131493964 is 9 above resourceF6 = 2131493955, the widest step in the
        // uppercase variant-6 band. The next widest is 8, from resourceM6 = 2131493973 to
        // resourceN6 = 2131493981.
        resourceG = 2131492986;
        resourceG0 = 2131493045;
        resourceG1 = 2131493264;
        resourceG2 = 2131493370;
        resourceG3 = 2131493541;
        resourceG4 = 2131493686;
        resourceG5 = 2131493762;
        resourceG6 = 2131493964;

        resourceH = 2131492987;
        resourceH0 = 2131493047;
        resourceH1 = 2131493265;
        resourceH2 = 2131493372;
        resourceH3 = 2131493588;
        resourceH4 = 2131493687;
        resourceH5 = 2131493763;
        resourceH6 = 2131493965;

        resourceI = 2131492988;
        resourceI0 = 2131493070;
        resourceI1 = 2131493273;
        resourceI2 = 2131493373;
        resourceI3 = 2131493594;
        resourceI4 = 2131493689;
        resourceI5 = 2131493764;
        resourceI6 = 2131493966;

        resourceJ = 2131492989;
        resourceJ0 = 2131493078;
        resourceJ1 = 2131493274;
        resourceJ2 = 2131493374;
        resourceJ3 = 2131493595;
        resourceJ4 = 2131493690;
        resourceJ5 = 2131493765;
        resourceJ6 = 2131493968;

        // resourceK3 = 2131493598 sits 3 above resourceJ3 = 2131493595. After it the uppercase
        // variant-3 band steps by 4 to resourceL3 and later resourceN3, then runs consecutively
        // from resourceN3 = 2131493607 to resourceT3 = 2131493613.
        resourceK = 2131492990;
        resourceK0 = 2131493079;
        resourceK1 = 2131493275;
        resourceK2 = 2131493375;
        resourceK3 = 2131493598;
        resourceK4 = 2131493691;
        resourceK5 = 2131493766;
        resourceK6 = 2131493970;

        resourceL = 2131492991;
        resourceL0 = 2131493082;
        resourceL1 = 2131493276;
        resourceL2 = 2131493378;
        resourceL3 = 2131493602;
        resourceL4 = 2131493692;
        resourceL5 = 2131493767;
        resourceL6 = 2131493972;

        resourceM = 2131492992;
        resourceM0 = 2131493083;
        resourceM1 = 2131493277;
        resourceM2 = 2131493379;
        resourceM3 = 2131493603;
        resourceM4 = 2131493693;
        resourceM5 = 2131493768;
        resourceM6 = 2131493973;

        resourceN = 2131492993;
        resourceN0 = 2131493084;
        resourceN1 = 2131493278;
        resourceN2 = 2131493380;
        resourceN3 = 2131493607;
        resourceN4 = 2131493694;
        resourceN5 = 2131493769;
        resourceN6 = 2131493981;

        resourceO = 2131492994;
        resourceO0 = 2131493085;
        resourceO1 = 2131493279;
        resourceO2 = 2131493381;
        resourceO3 = 2131493608;
        resourceO4 = 2131493695;
        resourceO5 = 2131493770;
        resourceO6 = 2131493982;

        resourceP = 2131492995;
        resourceP0 = 2131493086;
        resourceP1 = 2131493280;
        resourceP2 = 2131493382;
        resourceP3 = 2131493609;
        resourceP4 = 2131493696;
        resourceP5 = 2131493780;
        resourceP6 = 2131493983;

        resourceQ = 2131492996;
        resourceQ0 = 2131493087;
        resourceQ1 = 2131493281;
        resourceQ2 = 2131493383;
        resourceQ3 = 2131493610;
        resourceQ4 = 2131493697;
        resourceQ5 = 2131493781;
        resourceQ6 = 2131493984;

        resourceR = 2131492997;
        resourceR0 = 2131493088;
        resourceR1 = 2131493282;
        resourceR2 = 2131493384;
        resourceR3 = 2131493611;
        resourceR4 = 2131493698;
        resourceR5 = 2131493782;
        resourceR6 = 2131493985;

        resourceS = 2131492998;
        resourceS0 = 2131493090;
        resourceS1 = 2131493283;
        resourceS2 = 2131493385;
        resourceS3 = 2131493612;
        resourceS4 = 2131493699;
        resourceS5 = 2131493783;
        resourceS6 = 2131493986;

        resourceT = 2131492999;
        resourceT0 = 2131493095;
        resourceT1 = 2131493284;
        resourceT2 = 2131493386;
        resourceT3 = 2131493613;
        resourceT4 = 2131493700;
        // resourceT5 = 2131493811 is 28 above resourceS5 = 2131493783, while resourceU5 =
        // 2131493812 follows it directly. Among the T and U groups, this is the only pair of
        // alphabetical neighbours with a step of 1 in the variant-5 band.
        resourceT5 = 2131493811;
        resourceT6 = 2131493987;

        resourceU = 2131493000;
        resourceU0 = 2131493124;
        resourceU1 = 2131493285;
        resourceU2 = 2131493387;
        resourceU3 = 2131493615;
        resourceU4 = 2131493701;
        resourceU5 = 2131493812;
        resourceU6 = 2131493988;

        resourceV = 2131493001;
        resourceV0 = 2131493126;
        resourceV1 = 2131493286;
        resourceV2 = 2131493388;
        resourceV3 = 2131493616;
        resourceV4 = 2131493702;
        resourceV5 = 2131493828;
        resourceV6 = 2131493989;

        resourceW = 2131493002;
        resourceW0 = 2131493127;
        resourceW1 = 2131493287;
        resourceW2 = 2131493389;
        resourceW3 = 2131493617;
        resourceW4 = 2131493707;
        resourceW5 = 2131493829;
        resourceW6 = 2131493993;

        resourceX = 2131493003;
        resourceX0 = 2131493132;
        resourceX1 = 2131493288;
        resourceX2 = 2131493390;
        resourceX3 = 2131493619;
        resourceX4 = 2131493708;
        resourceX5 = 2131493831;
        resourceX6 = 2131493994;

        resourceY = 2131493004;
        resourceY0 = 2131493133;
        resourceY1 = 2131493289;
        resourceY2 = 2131493391;
        resourceY3 = 2131493620;
        resourceY4 = 2131493711;
        resourceY5 = 2131493834;
        resourceY6 = 2131493995;

        resourceZ = 2131493005;
        resourceZ0 = 2131493135;
        resourceZ1 = 2131493290;
        resourceZ2 = 2131493392;
        resourceZ3 = 2131493632;
        resourceZ4 = 2131493712;
        resourceZ5 = 2131493837;
        // resourceZ6 = 2131493996 is the highest uppercase literal. The next value, 2131493997,
        // belongs to resourceLowerA7, so the four suffix-7 fields continue directly from this
        // point.
        resourceZ6 = 2131493996;

        // The lowercase bare band spreads 26 fields over 108 numbers, from 2131492870 here to
        // resourceLowerZ = 2131492977. Its largest step is 33, from resourceLowerV = 2131492936 to
        // resourceLowerW = 2131492969.
        resourceLowerA = 2131492870;
        // resourceLowerA0 = 2131493006 directly follows resourceZ = 2131493005. Its band runs to
        // 2131493038 and is consecutive except after resourceLowerC0 (step 4), resourceLowerG0
        // (step 4) and resourceLowerI0 (step 2).
        resourceLowerA0 = 2131493006;
        // resourceLowerA1 = 2131493136 directly follows resourceZ0 = 2131493135. The band runs to
        // 2131493167, 32 numbers, with steps above 1 only after resourceLowerD1 (2),
        // resourceLowerL1 (3) and resourceLowerO1 (4).
        resourceLowerA1 = 2131493136;
        // resourceLowerA2 = 2131493291 directly follows resourceZ1 = 2131493290. The band reaches
        // 2131493350 at resourceLowerZ2, spanning 60 numbers, with its widest steps of 9 after
        // resourceLowerC2 and resourceLowerD2.
        resourceLowerA2 = 2131493291;
        // The lowercase variant-3 band is the widest in the class: 26 fields over 137 numbers,
        // from 2131493393 here to resourceLowerZ3 = 2131493529. It has steps of 34 from
        // resourceLowerL3 to resourceLowerM3 and 42 from resourceLowerT3 = 2131493477 to
        // resourceLowerU3 = 2131493519.
        resourceLowerA3 = 2131493393;
        // The lowercase variant-4 band is fully consecutive. resourceLowerA4 = 2131493652 up to
        // resourceLowerZ4 = 2131493677 covers 26 numbers for 26 fields, so every number in that
        // range is already held by one of them. The band starts 20 above resourceZ3 = 2131493632.
        resourceLowerA4 = 2131493652;
        // resourceLowerA5 = 2131493713 directly follows resourceZ4 = 2131493712. The band runs to
        // 2131493755, with steps of 2 after resourceLowerB5 and resourceLowerV5 and a step of 16
        // from resourceLowerW5 = 2131493737 to resourceLowerX5 = 2131493753.
        resourceLowerA5 = 2131493713;
        // resourceLowerA6 = 2131493838 directly follows resourceZ5 = 2131493837. The band runs to
        // 2131493944, 107 numbers. Its widest step is 38, from resourceLowerM6 = 2131493858 to
        // resourceLowerN6 = 2131493896.
        resourceLowerA6 = 2131493838;
        resourceLowerA7 = 2131493997;

        resourceLowerB = 2131492877;
        resourceLowerB0 = 2131493007;
        resourceLowerB1 = 2131493137;
        resourceLowerB2 = 2131493292;
        resourceLowerB3 = 2131493395;
        resourceLowerB4 = 2131493653;
        resourceLowerB5 = 2131493714;
        resourceLowerB6 = 2131493840;
        resourceLowerB7 = 2131493998;

        resourceLowerC = 2131492892;
        resourceLowerC0 = 2131493008;
        resourceLowerC1 = 2131493138;
        resourceLowerC2 = 2131493293;
        resourceLowerC3 = 2131493396;
        resourceLowerC4 = 2131493654;
        resourceLowerC5 = 2131493716;
        resourceLowerC6 = 2131493841;
        resourceLowerC7 = 2131493999;

        resourceLowerD = 2131492893;
        // resourceLowerD0 - resourceLowerD = 2131493012 - 2131492893 = 119. The distance between
        // neighbouring suffixes varies by letter because each band is packed on its own. For
        // resourceLowerA it is 2131493006 - 2131492870 = 136.
        resourceLowerD0 = 2131493012;
        resourceLowerD1 = 2131493139;
        resourceLowerD2 = 2131493302;
        resourceLowerD3 = 2131493397;
        resourceLowerD4 = 2131493655;
        resourceLowerD5 = 2131493717;
        resourceLowerD6 = 2131493844;
        resourceLowerD7 = 2131494000;

        resourceLowerE = 2131492894;
        resourceLowerE0 = 2131493013;
        resourceLowerE1 = 2131493141;
        resourceLowerE2 = 2131493311;
        resourceLowerE3 = 2131493398;
        resourceLowerE4 = 2131493656;
        resourceLowerE5 = 2131493718;
        resourceLowerE6 = 2131493846;

        resourceLowerF = 2131492895;
        resourceLowerF0 = 2131493014;
        resourceLowerF1 = 2131493142;
        resourceLowerF2 = 2131493312;
        resourceLowerF3 = 2131493400;
        resourceLowerF4 = 2131493657;
        resourceLowerF5 = 2131493719;
        resourceLowerF6 = 2131493847;

        resourceLowerG = 2131492896;
        resourceLowerG0 = 2131493015;
        resourceLowerG1 = 2131493143;
        resourceLowerG2 = 2131493316;
        resourceLowerG3 = 2131493401;
        resourceLowerG4 = 2131493658;
        resourceLowerG5 = 2131493720;
        resourceLowerG6 = 2131493848;

        resourceLowerH = 2131492903;
        resourceLowerH0 = 2131493019;
        resourceLowerH1 = 2131493144;
        resourceLowerH2 = 2131493317;
        resourceLowerH3 = 2131493409;
        resourceLowerH4 = 2131493659;
        resourceLowerH5 = 2131493721;
        resourceLowerH6 = 2131493849;

        resourceLowerI = 2131492907;
        resourceLowerI0 = 2131493020;
        resourceLowerI1 = 2131493145;
        resourceLowerI2 = 2131493318;
        resourceLowerI3 = 2131493410;
        resourceLowerI4 = 2131493660;
        resourceLowerI5 = 2131493722;
        resourceLowerI6 = 2131493850;

        resourceLowerJ = 2131492908;
        resourceLowerJ0 = 2131493022;
        resourceLowerJ1 = 2131493146;
        resourceLowerJ2 = 2131493319;
        resourceLowerJ3 = 2131493411;
        resourceLowerJ4 = 2131493661;
        resourceLowerJ5 = 2131493723;
        resourceLowerJ6 = 2131493851;

        resourceLowerK = 2131492909;
        resourceLowerK0 = 2131493023;
        resourceLowerK1 = 2131493147;
        resourceLowerK2 = 2131493320;
        resourceLowerK3 = 2131493415;
        resourceLowerK4 = 2131493662;
        resourceLowerK5 = 2131493724;
        resourceLowerK6 = 2131493854;

        resourceLowerL = 2131492913;
        resourceLowerL0 = 2131493024;
        resourceLowerL1 = 2131493148;
        resourceLowerL2 = 2131493327;
        resourceLowerL3 = 2131493426;
        resourceLowerL4 = 2131493663;
        resourceLowerL5 = 2131493725;
        resourceLowerL6 = 2131493856;

        resourceLowerM = 2131492916;
        resourceLowerM0 = 2131493025;
        resourceLowerM1 = 2131493151;
        resourceLowerM2 = 2131493331;
        resourceLowerM3 = 2131493460;
        resourceLowerM4 = 2131493664;
        resourceLowerM5 = 2131493726;
        resourceLowerM6 = 2131493858;

        resourceLowerN = 2131492917;
        resourceLowerN0 = 2131493026;
        resourceLowerN1 = 2131493152;
        resourceLowerN2 = 2131493332;
        resourceLowerN3 = 2131493462;
        resourceLowerN4 = 2131493665;
        resourceLowerN5 = 2131493727;
        resourceLowerN6 = 2131493896;

        resourceLowerO = 2131492922;
        resourceLowerO0 = 2131493027;
        resourceLowerO1 = 2131493153;
        resourceLowerO2 = 2131493333;
        resourceLowerO3 = 2131493470;
        resourceLowerO4 = 2131493666;
        resourceLowerO5 = 2131493728;
        resourceLowerO6 = 2131493901;

        resourceLowerP = 2131492924;
        resourceLowerP0 = 2131493028;
        resourceLowerP1 = 2131493157;
        resourceLowerP2 = 2131493334;
        resourceLowerP3 = 2131493472;
        resourceLowerP4 = 2131493667;
        resourceLowerP5 = 2131493729;
        resourceLowerP6 = 2131493903;

        resourceLowerQ = 2131492929;
        resourceLowerQ0 = 2131493029;
        resourceLowerQ1 = 2131493158;
        resourceLowerQ2 = 2131493335;
        resourceLowerQ3 = 2131493473;
        resourceLowerQ4 = 2131493668;
        resourceLowerQ5 = 2131493730;
        resourceLowerQ6 = 2131493906;

        resourceLowerR = 2131492930;
        resourceLowerR0 = 2131493030;
        resourceLowerR1 = 2131493159;
        resourceLowerR2 = 2131493336;
        resourceLowerR3 = 2131493474;
        resourceLowerR4 = 2131493669;
        resourceLowerR5 = 2131493731;
        resourceLowerR6 = 2131493907;

        resourceLowerS = 2131492932;
        resourceLowerS0 = 2131493031;
        resourceLowerS1 = 2131493160;
        resourceLowerS2 = 2131493337;
        resourceLowerS3 = 2131493475;
        resourceLowerS4 = 2131493670;
        resourceLowerS5 = 2131493732;
        resourceLowerS6 = 2131493919;

        resourceLowerT = 2131492934;
        resourceLowerT0 = 2131493032;
        resourceLowerT1 = 2131493161;
        resourceLowerT2 = 2131493338;
        resourceLowerT3 = 2131493477;
        resourceLowerT4 = 2131493671;
        resourceLowerT5 = 2131493733;
        resourceLowerT6 = 2131493922;

        resourceLowerU = 2131492935;
        resourceLowerU0 = 2131493033;
        resourceLowerU1 = 2131493162;
        resourceLowerU2 = 2131493339;
        resourceLowerU3 = 2131493519;
        resourceLowerU4 = 2131493672;
        resourceLowerU5 = 2131493734;
        resourceLowerU6 = 2131493928;

        resourceLowerV = 2131492936;
        resourceLowerV0 = 2131493034;
        resourceLowerV1 = 2131493163;
        resourceLowerV2 = 2131493340;
        resourceLowerV3 = 2131493520;
        resourceLowerV4 = 2131493673;
        resourceLowerV5 = 2131493735;
        resourceLowerV6 = 2131493931;

        resourceLowerW = 2131492969;
        resourceLowerW0 = 2131493035;
        resourceLowerW1 = 2131493164;
        resourceLowerW2 = 2131493341;
        resourceLowerW3 = 2131493526;
        resourceLowerW4 = 2131493674;
        resourceLowerW5 = 2131493737;
        resourceLowerW6 = 2131493941;

        resourceLowerX = 2131492972;
        resourceLowerX0 = 2131493036;
        resourceLowerX1 = 2131493165;
        resourceLowerX2 = 2131493342;
        resourceLowerX3 = 2131493527;
        resourceLowerX4 = 2131493675;
        resourceLowerX5 = 2131493753;
        resourceLowerX6 = 2131493942;

        resourceLowerY = 2131492974;
        resourceLowerY0 = 2131493037;
        resourceLowerY1 = 2131493166;
        resourceLowerY2 = 2131493348;
        resourceLowerY3 = 2131493528;
        resourceLowerY4 = 2131493676;
        resourceLowerY5 = 2131493754;
        resourceLowerY6 = 2131493943;

        resourceLowerZ = 2131492977;
        resourceLowerZ0 = 2131493038;
        resourceLowerZ1 = 2131493167;
        resourceLowerZ2 = 2131493350;
        resourceLowerZ3 = 2131493529;
        resourceLowerZ4 = 2131493677;
        resourceLowerZ5 = 2131493755;
        resourceLowerZ6 = 2131493944;
        // Each field from here on copies an id from R.string through an ordinary static field
        // read. Removing or renaming a referenced string resource makes this class fail to compile
        // rather than leaving a stale value. The copy is taken once, when this class is
        // initialized.
        appTitle = R.string.appTitle;
        appTitleAlt = R.string.appTitleAlt;
        buttonCancel = R.string.buttonCancel;
        buttonNo = R.string.buttonNo;
        buttonOk = R.string.buttonOk;
        buttonUpgrade = R.string.buttonUpgrade;
        buttonYes = R.string.buttonYes;
        cancelMessage = R.string.cancelMessage;
        cancelTitle = R.string.cancelTitle;
        downloadAllFiles = R.string.downloadAllFiles;
        downloadCancelled = R.string.downloadCancelled;
        downloadComplete = R.string.downloadComplete;
        downloadDetailDone = R.string.downloadDetailDone;
        downloadFileCount = R.string.downloadFileCount;
        downloadNoSpace = R.string.downloadNoSpace;
        downloadProgress = R.string.downloadProgress;
        downloadSomeFiles = R.string.downloadSomeFiles;
        downloadTitle = R.string.downloadTitle;
        downloadUpdates = R.string.downloadUpdates;
        errorAccount = R.string.errorAccount;
        errorChartCheck = R.string.errorChartCheck;
        errorCode1 = R.string.errorCode1;
        errorCode1Status = R.string.errorCode1Status;
        errorCode6 = R.string.errorCode6;
        errorCode6Status = R.string.errorCode6Status;
        errorCode7 = R.string.errorCode7;
        errorCode10 = R.string.errorCode10;
        errorCode12 = R.string.errorCode12;
        errorCode13 = R.string.errorCode13;
        errorCode19 = R.string.errorCode19;
        errorGeneral = R.string.errorGeneral;
        errorInvalidData = R.string.errorInvalidData;
        errorInvalidLogin = R.string.errorInvalidLogin;
        errorLicense = R.string.errorLicense;
        errorLogin = R.string.errorLogin;
        errorNoChartSets = R.string.errorNoChartSets;
        errorNoLicense = R.string.errorNoLicense;
        errorNoNetwork = R.string.errorNoNetwork;
        errorTitle = R.string.errorTitle;
        errorUseExistingCharts = R.string.errorUseExistingCharts;
        liteMessage = R.string.liteMessage;
        liteTitle = R.string.liteTitle;
        locationPermissionMessage = R.string.locationPermissionMessage;
        locationPermissionTitle = R.string.locationPermissionTitle;
        packagename_marine = R.string.packagename_marine;
        packagename_yachtnavigator = R.string.packagename_yachtnavigator;
        meteogramTitle = R.string.meteogramTitle;
        meteogramSettingsTitle = R.string.meteogramSettingsTitle;
        parameterTreeTitle = R.string.parameterTreeTitle;
        dataSourceTreeTitle = R.string.dataSourceTreeTitle;
        dataSourceGroupTitle = R.string.dataSourceGroupTitle;
        // The category, parameter, measure and variant fields are independent ids. Nothing here
        // gathers them into an array, so code that walks them must name each field.
        firstCategory = R.string.firstCategory;
        secondCategory = R.string.secondCategory;
        thirdCategory = R.string.thirdCategory;
        fourthCategory = R.string.fourthCategory;
        fifthCategory = R.string.fifthCategory;
        sixthCategory = R.string.sixthCategory;
        firstParameter = R.string.firstParameter;
        secondParameter = R.string.secondParameter;
        thirdParameter = R.string.thirdParameter;
        fourthParameter = R.string.fourthParameter;
        fifthParameter = R.string.fifthParameter;
        firstMeasure = R.string.firstMeasure;
        secondMeasure = R.string.secondMeasure;
        thirdMeasure = R.string.thirdMeasure;
        fourthMeasure = R.string.fourthMeasure;
        fifthMeasure = R.string.fifthMeasure;
        firstVariant = R.string.firstVariant;
        secondVariant = R.string.secondVariant;
        plotDateFormat = R.string.plotDateFormat;
        plotNoSeries = R.string.plotNoSeries;
        plotSeriesFormat = R.string.plotSeriesFormat;

        // The title fields are declared first among the named fields but assigned only here, after
        // the plot fields. Since no assignment reads another field of this class, moving these
        // lines changes no value.
        titleGeneral = R.string.titleGeneral;
        titleDisplay = R.string.titleDisplay;
        titleConnection = R.string.titleConnection;
        titleInstrument = R.string.titleInstrument;
        titleAlarm = R.string.titleAlarm;
        titleAbout = R.string.titleAbout;
        titleCharts = R.string.titleCharts;
        titleNavigation = R.string.titleNavigation;
        titleMap = R.string.titleMap;
        messageMoveToSdCard = R.string.messageMoveToSdCard;
        messageMoveToInternal = R.string.messageMoveToInternal;
        dialogConfirm = R.string.dialogConfirm;
        dialogCancel = R.string.dialogCancel;
        storageInternalFormat = R.string.storageInternalFormat;
        storageExternalFormat = R.string.storageExternalFormat;
        storageMoveToInternal = R.string.storageMoveToInternal;
        storageMoveToSdCard = R.string.storageMoveToSdCard;
        copyrightFormat = R.string.copyrightFormat;
        versionSuffix = R.string.versionSuffix;
        lastUpdateLabel = R.string.lastUpdateLabel;
        helpUrl = R.string.helpUrl;
        noGpsAlarmMessage = R.string.noGpsAlarmMessage;
        gpsAlarmChannel = R.string.gpsAlarmChannel;
        gpsAlarmTitle = R.string.gpsAlarmTitle;
        expected_package_name = R.string.expected_package_name;
        outOfMemory = R.string.outOfMemory;
        file_provider_authority = R.string.file_provider_authority;
        circleDistance = R.string.circleDistance;
        aisFilterDistance = R.string.aisFilterDistance;
        ownShipDepth = R.string.ownShipDepth;
        ownShipHeight = R.string.ownShipHeight;
        ownShipLength = R.string.ownShipLength;
        ownShipWidth = R.string.ownShipWidth;
        sounderOffsetKeel = R.string.sounderOffsetKeel;
        sounderOffsetSurface = R.string.sounderOffsetSurface;
        noName = R.string.noName;
        unlockTitle = R.string.unlockTitle;
        lockTitle = R.string.lockTitle;
        headingLabelNegativeFar = R.string.headingLabelNegativeFar;
        headingLabelNegativeMid = R.string.headingLabelNegativeMid;
        headingLabelNegativeNear = R.string.headingLabelNegativeNear;
        headingLabelCenter = R.string.headingLabelCenter;
        headingLabelPositiveNear = R.string.headingLabelPositiveNear;
        headingLabelPositiveMid = R.string.headingLabelPositiveMid;
        headingLabelPositiveFar = R.string.headingLabelPositiveFar;
        headingLabelOther = R.string.headingLabelOther;
        depthIndexZero = R.string.depthIndexZero;
        depthIndexFlag2 = R.string.depthIndexFlag2;
        depthIndexOther = R.string.depthIndexOther;
        sectionDirectionFormat = R.string.sectionDirectionFormat;
        rteLegFormat = R.string.rteLegFormat;
        rteTotalFormat = R.string.rteTotalFormat;
        accessDenied = R.string.accessDenied;
        accountNotFound = R.string.accountNotFound;
        accountRequired = R.string.accountRequired;
        addLicenseButton = R.string.addLicenseButton;
        addLicenseDescription = R.string.addLicenseDescription;
        addLicenseTitle = R.string.addLicenseTitle;
        alreadyPurchased = R.string.alreadyPurchased;
        billingError = R.string.billingError;
        billingUnavailable = R.string.billingUnavailable;
        buyButton = R.string.buyButton;
        cancelButton = R.string.cancelButton;
        cannotConnect = R.string.cannotConnect;
        checkingLicense = R.string.checkingLicense;
        demoLicense = R.string.demoLicense;
        expiredError = R.string.expiredError;
        fullLicense = R.string.fullLicense;
        invalidChecksum = R.string.invalidChecksum;
        invalidCredentials = R.string.invalidCredentials;
        invalidLicenseNumber = R.string.invalidLicenseNumber;
        itemAlreadyOwned = R.string.itemAlreadyOwned;
        itemNotOwned = R.string.itemNotOwned;
        itemUnavailable = R.string.itemUnavailable;
        licenseTitle = R.string.licenseTitle;
        manageSubscription = R.string.manageSubscription;
        noProducts = R.string.noProducts;
        okButton = R.string.okButton;
        purchaseAccepted = R.string.purchaseAccepted;
        purchaseAcceptedTitle = R.string.purchaseAcceptedTitle;
        purchaseCanceled = R.string.purchaseCanceled;
        purchaseChoice = R.string.purchaseChoice;
        purchaseChoiceTitle = R.string.purchaseChoiceTitle;
        purchaseError = R.string.purchaseError;
        requestRejected = R.string.requestRejected;
        serviceError = R.string.serviceError;
        subscribeButton = R.string.subscribeButton;
        subscriptionInfo = R.string.subscriptionInfo;
        accountResultInvalid = R.string.accountResultInvalid;
        noInternetConnection = R.string.noInternetConnection;
        promoChartDataError = R.string.promoChartDataError;
        // The promoErrorCode fields share the suffixes 1, 6, 7, 10, 12 and 13 with the errorCode
        // fields but are read from different R.string names. A promo id and an error id with the
        // same suffix are therefore separate values.
        promoErrorCode1 = R.string.promoErrorCode1;
        promoErrorCode4 = R.string.promoErrorCode4;
        promoErrorCode6 = R.string.promoErrorCode6;
        promoErrorCode7 = R.string.promoErrorCode7;
        promoErrorCode10 = R.string.promoErrorCode10;
        promoErrorCode12 = R.string.promoErrorCode12;
        promoErrorCode13 = R.string.promoErrorCode13;
        promoErrorCode97 = R.string.promoErrorCode97;
        promoErrorCodeMinus1 = R.string.promoErrorCodeMinus1;
        promoErrorCodeMinus1Detail = R.string.promoErrorCodeMinus1Detail;
        promoErrorCodeMinus5 = R.string.promoErrorCodeMinus5;
        promoErrorCodeMinus7 = R.string.promoErrorCodeMinus7;
        promoErrorTitle = R.string.promoErrorTitle;
        promoGeneralError = R.string.promoGeneralError;
        promoSuccessMessage = R.string.promoSuccessMessage;
        promoSuccessTitle = R.string.promoSuccessTitle;
        promoValidUntil = R.string.promoValidUntil;
        // The tab, chart and chart-set fields end the static block. A field added to this class
        // needs both a declaration above and one assignment in this block, whether it takes a
        // literal or an R.string value.
        tabOverview = R.string.tabOverview;
        tabAvailableChartSets = R.string.tabAvailableChartSets;
        tabCharts = R.string.tabCharts;
        noChartSets = R.string.noChartSets;
        noCharts = R.string.noCharts;
        noChartUpdates = R.string.noChartUpdates;
        chartSetFiles = R.string.chartSetFiles;
        chartSetUpdated = R.string.chartSetUpdated;
        chartSetNew = R.string.chartSetNew;
    }
}
