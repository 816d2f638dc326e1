/*
 * Holds identification number, name, birth, document-date and age fields, all kept as unparsed
 * strings; it is reached through MetadataDTO's processed field.
 */
package com.jalmenex.firma_s.logic.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProcessedDTO {
    private String identificationNumber;
    private String fullName;
    private String fingerCode;
    private String birthDate;
    private String birthPlace;
    private String expeditionDate;
    private String expirationDate;
    private String olderAgeDate;
    private String currentAge;
    private String currentDate;
}
