/*
 * Defines a fixed, ordered list of country names as a top-level value.
 */
package com.example.oschat.ui.auth

val DEFAULT_COUNTRIES = listOf(
    "Bangladesh", "India", "Pakistan", "Saudi Arabia", "United Arab Emirates",
    "Malaysia", "United Kingdom", "United States", "Canada", "Australia",
    "Turkey", "Indonesia", "Egypt", "Qatar", "Kuwait", "Oman", "Bahrain",
    "Germany", "France", "Italy", "Spain", "Japan", "South Korea", "Singapore"
)
