/*
 * Lombok-backed holder for a validation link, its signature request id, and two dates kept as raw
 * strings.
 */
package com.jalmenex.firma_s.logic.biometria.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DataFirmaS {
    private String validationLink;
    private String transactionalSignatureRequestId;
    private String registrationDate;
    private String linkExpirationDate;
}
