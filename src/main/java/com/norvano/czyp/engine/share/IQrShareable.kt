/*
 * Adds no members to IUrlShareable and serves only as a distinct type.
 */
package com.norvano.czyp.engine.share

interface IQrShareable : IUrlShareable
