package com.example.oschat.data.local.entity
