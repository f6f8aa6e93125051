package com.solroren.sw.SWE.biz.pricing;

import com.solroren.sw.corelib.general.db.DbPriceList;

public class PRContractInfoCalculator {

    PRContractInfoCalculator() {
    }

    /**
     * Order matters. Pre stores changed targets as DB values and refreshes RTR, and the scheme
     * sets m_dPriceCalcValue. Post derives discounts and the corrected approved price, which
     * CalculateViolation then reads. A scheme outside 0..6 goes straight to Post.
     */
    PROutletContractInfo Calculate(PROutletContractInfo data) {
        //начальные действия
        PreCalculateGeneral(data);

        //расчет
        switch (data.m_nCalculationScheme) {
            case 0:
                data = CalculateScheme0(data);
                break;
            case 1:
                data = CalculateScheme1(data);
                break;
            case 2:
                data = CalculateScheme2(data);
                break;
            case 3:
                data = CalculateScheme3(data);
                break;
            case 4:
                data = CalculateScheme4(data);
                break;
            case 5:
                data = CalculateScheme5(data);
                break;
            case 6:
                data = CalculateScheme6(data);
                break;
        }

        //конкретный алгоритм расчета факта
        data = PostCalculateGeneral(data);

        //определяем последующие действия
        data = CalculateViolation(data);

        return data;
    }

    PROutletContractInfo CalculateRTR(PROutletContractInfo data) {
        DbPriceList.MaxPriceInfo maxPriceInfo = new DbPriceList.MaxPriceInfo(data.m_strHLCode);
        // Prices are reloaded only on the first call or after the pay form changes. Example:
        // standard 200 and bonus 150 give 25%. A zero standard price gives 0 rather than a
        // division.
        if (data.m_iCurrentPayForm_id != maxPriceInfo.getPayformId()) { //первый раз или изменилась форма оплаты
            data.m_iCurrentPayForm_id = maxPriceInfo.getPayformId();
            data.m_dStandartRTR = maxPriceInfo.getMaxPriceOrdinary();
            data.m_dConcRTR = maxPriceInfo.getMaxPriceBonus();
            data.m_dDiscountPercentRTR = (data.m_dStandartRTR != 0) ? (100 * ((data.m_dStandartRTR - data.m_dConcRTR) / data.m_dStandartRTR)) : 0;
        }
        return data;
    }

    PROutletContractInfo CalculateViolation(PROutletContractInfo data) {
        double dViolationValue = 0;
        // Only contracts that are not new in the DB are checked, and finished ones only while
        // m_nViolation is 2. Otherwise m_nViolation and m_eState stay unchanged.
        if (data.m_eStateDB != PROutletContractInfo.eContractState.csNew
                && (data.m_eStateDB != PROutletContractInfo.eContractState.csFinished
                || data.m_nViolation == 2)) {
            if (data.m_nCalculationScheme < 5) {//в схемах 0-4 вычисление аналогично
                dViolationValue = data.m_dPriceCalcValueAprCorr;

            } else if (data.m_nCalculationScheme == 5) {//расчет в схеме MRUPP
                // Example: DB competitor price 100 and approved 90 give a ratio of 0.1. A current
                // competitor price of 110 then gives 99, which is stepped to 0.05 and corrected.
                double ratio = RoundPositive((data.m_dPriceOutConcDB - data.m_dPriceCalcValueApr) / data.m_dPriceOutConcDB, 4);
                dViolationValue = RoundPositive(data.m_dPriceOutConc * (1 - ratio), 2);
                dViolationValue = RoundPriceCalcValue(dViolationValue) + data.m_dPriceCorrection;

            } else if (data.m_nCalculationScheme == 6) {
                dViolationValue = data.m_dPriceOutConc - (data.m_dPriceOutConcDB - data.m_dPriceCalcValueApr) + data.m_dPriceCorrection;
            }
            dViolationValue = RoundPositive(dViolationValue, 2);

            // Adds one to the stored violation count when the target is above the threshold, when
            // the target is zero, or in schemes 5 and 6 when the competitor price is zero. Any
            // pass resets the count to 0, and two or more finish the contract.
            if ((data.m_dPriceOutTarget > dViolationValue) ||
                    (data.m_dPriceOutTarget == 0) ||
                    ((data.m_nCalculationScheme >= 5) && (data.m_dPriceOutConc == 0))) { //сработал запрет
                data.m_nViolation = data.m_nViolationDB + 1;
            } else {
                data.m_nViolation = 0;
            }
            data.m_eState = (data.m_nViolation < 2) ? PROutletContractInfo.eContractState.csActive : PROutletContractInfo.eContractState.csFinished;
        } //если была "нововведенная" цена, чтобы не удалить то, что нарушено

        return data;
    }

    PROutletContractInfo PreCalculateGeneral(PROutletContractInfo data) {
        if (data.m_eStateDB == PROutletContractInfo.eContractState.csNew &&
                data.m_dPriceOutTarget != data.m_dPriceOutTargetDB) { // изменилась цель для ПРОДАЖ
            data.Deactivate();
            data.m_dPriceOutTargetDB = data.m_dPriceOutTarget;
        }
        if (data.m_eStateDB == PROutletContractInfo.eContractState.csNew &&
                data.m_dPriceOutConc != data.m_dPriceOutConcDB) { // изменилась цель для КОНКУРЕНТА
            // Only schemes 3 and above deactivate on a competitor change. Every scheme still
            // stores the new DB value.
            if (data.m_nCalculationScheme > 2) { //в идеале деактивировать помруху
                data.Deactivate();
            }
            data.m_dPriceOutConcDB = data.m_dPriceOutConc;
        }
        //расчет цены в КТ задел для 6
        data = CalculateRTR(data);

        return data;
    }

    PROutletContractInfo PostCalculateGeneral(PROutletContractInfo data) {
        //если не задана, тряхнем 0
        data.m_dPercentDiscount = data.m_dPriceOutTargetDB != 0 ? (100 * ((data.m_dPriceOutTargetDB - data.m_dPriceCalcValueApr) / data.m_dPriceOutTargetDB)) : 0;
        data.m_dDiscount = data.m_dPriceOutTargetDB - data.m_dPriceCalcValueApr;
        // Shows how far the live target has moved from the stored one.
        data.m_dCurrentDiscount = data.m_dPriceOutTargetDB - data.m_dPriceOutTarget;

        data.m_dPriceCalcValueAprCorr = data.m_dPriceCalcValueApr + data.m_dPriceCorrection;
        data.m_dPriceCalcValueAprCorr = RoundPositive(data.m_dPriceCalcValueAprCorr,2);

        return data;
    }

    /**
     * заделы на какие-то особенности расчетов, но в общем процент скидки РТ от цены для ПРОДАЖ
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme0(PROutletContractInfo data) {
        data.m_dTargetPercentDiscount = data.m_dPriceOutTargetDB != 0 ? (100 * ((data.m_dPriceOutTargetDB - data.m_dPriceCalcValue) / data.m_dPriceOutTargetDB)) : 0;
        data.m_dTargetDiscount = data.m_dPriceOutTargetDB - data.m_dPriceCalcValue;

        return data;
    }

    /**
     * процент скидки для ПРОДАЖ можно менять (потом его к "расчетной цене" приведем)
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme1(PROutletContractInfo data) {
        // Example: target 120 with 10% gives 108, and RoundPriceCalcValue then keeps it on a 0.05
        // step.
        data.m_dPriceCalcValue = data.m_dPriceOutTargetDB * (100 - data.m_dTargetPercentDiscount) / 100; //цена, к которой надо стремиться

        data.m_dPriceCalcValue = RoundPriceCalcValue(data.m_dPriceCalcValue);

        data.m_dTargetDiscount = data.m_dPriceOutTargetDB - data.m_dPriceCalcValue; //старт и финиш скидки определяются не тут

        return data;
    }

    /**
     * величина скидки для ПРОДАЖ можно менять (а процент считать в ПОСТ)
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme2(PROutletContractInfo data) {
        // Example: target 50 with discount 5 gives 10% and a price of 45.
        data.m_dTargetPercentDiscount = data.m_dTargetDiscount / data.m_dPriceOutTargetDB * 100;
        data.m_dPriceCalcValue = data.m_dPriceOutTargetDB - data.m_dTargetDiscount;

        return data;
    }

    /**
     * процент скидки для КОНКУРЕНТА можно менять
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme3(PROutletContractInfo data) {
        data.m_dRelativePrice = (data.m_dPriceOutConcDB - data.m_dPriceCalcValueApr) / (data.m_dPriceOutConcDB) * 100; //прикинем факт в % относительно цены КОНКУРЕНТА
        // Example: competitor 80 with a relative target of 5 gives 76.
        data.m_dPriceCalcValue = data.m_dPriceOutConcDB * (100 - data.m_dTargetRelativePrice) / 100; //цена, к которой надо стремиться

        data.m_dPriceCalcValue = RoundPriceCalcValue(data.m_dPriceCalcValue);

        return data;
    }

    /**
     * величина скидки для КОНКУРЕНТА можно менять
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme4(PROutletContractInfo data) {
        data.m_dRelativePrice = data.m_dPriceOutConcDB - data.m_dPriceCalcValueApr; //прикинем факт относительно цены КОНКУРЕНТА
        data.m_dPriceCalcValue = data.m_dPriceOutConcDB - data.m_dTargetRelativePrice; //цена, к которой надо стремиться

        return data;
    }

    /**
     * процент скидки для MRUPP можно менять
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme5(PROutletContractInfo data) {
        data.m_dRelativePrice = (data.m_dPriceOutConcDB - data.m_dPriceCalcValueApr) / (data.m_dPriceOutConcDB) * 100; //прикинем факт в % относительно ДБ в целях
        data.m_dRelativePriceCorr = (data.m_dPriceOutConcDB + data.m_dPriceCorrection - data.m_dPriceCalcValueApr) / (data.m_dPriceOutConcDB) * 100; //прикинем факт в % относительно ДБ в целях с корректировкой
        data.m_dCurrentRelativePrice = (data.m_dPriceOutConc - data.m_dPriceCalcValueApr) / data.m_dPriceOutConc * 100;
        data.m_dPriceCalcValue = data.m_dPriceOutConcDB * (100 - data.m_dTargetRelativePrice) / 100; //цена, к которой надо стремиться
        data.m_dPriceCalcValue = RoundPriceCalcValue(data.m_dPriceCalcValue);

        return data;
    }

    /**
     * схема 6: величина скидки относительно цены КОНКУРЕНТА
     *
     * @param data данные
     * @return результат расчета в данных
     */
    PROutletContractInfo CalculateScheme6(PROutletContractInfo data) {
        data.m_dRelativePrice = data.m_dPriceOutConcDB - data.m_dPriceCalcValueApr; //прикинем факт относительно ДБ в целях
        data.m_dRelativePriceCorr = data.m_dPriceOutConcDB + data.m_dPriceCorrection - data.m_dPriceCalcValueApr; //прикинем факт относительно ДБ в целях с корректировкой
        data.m_dCurrentRelativePrice = data.m_dPriceOutConc - data.m_dPriceCalcValueApr;
        data.m_dPriceCalcValue = data.m_dPriceOutConcDB - data.m_dTargetRelativePrice; //цена, к которой надо стремиться

        return data;
    }

    /**
     * Ties round toward positive infinity, as Math.round does. Example: 0.125 with 2 digits gives
     * 12.5, then 13, then 0.13.
     */
    double RoundPositive(double fValue, int digits) {
        return Math.round(fValue * Math.pow(10, digits)) / Math.pow(10, digits);
    }

    /**
     * Moves away from zero to the next multiple of 0.05. Fractions within 1e-7 of a step count as
     * exact, which absorbs floating error. Example: 1.01 gives 20.2 steps, rounded to 21, so 1.05.
     * -1.01 gives -1.05.
     */
    double RoundPriceCalcValue(double fCalcValue) {
        fCalcValue = fCalcValue * 100 / 5;
        // The int cast truncates toward zero, so the sign of the remainder decides the direction
        // of the step.
        double dIntPart = (int) fCalcValue;
        double dFractPart = fCalcValue - dIntPart;

        if (dFractPart > 0.0000001) {
            dIntPart += 1;
        } else if (dFractPart < -0.0000001) {
            dIntPart -= 1;
        }
        fCalcValue = Math.round(dIntPart * 5);
        fCalcValue = fCalcValue / 100;
        return fCalcValue;
    }
}
